/*
 * Holds three strings (encrypted, iv and an optional auth_tag) and computes the three getters, the
 * JSON and text forms, equality and the hash by running a small opcode program rather than plain
 * Kotlin. Each method first decodes its own program text from the shared stringTable with
 * decodeString. It then turns that text into an IntArray of opcodes through reflective calls,
 * whose class and method names are decoded the same way. It steps through the opcodes with the
 * frame from getEnglishPaymentText, and a negative result from execute asks the host to jump, hand
 * over a field, call a reflected method, rethrow or return. The companion holds the tables, cipher
 * keys and two int registers that every instance shares, and its init block must load stringTable
 * before any method here can run.
 */
package io.weldaria.softpos.library

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import org.json.JSONObject
import protection.core.device.CheckDeviceResult
import protection.core.device.internal.reflect.MethodResolver
import java.lang.reflect.Method

/**
 * The three constructor values are read-only vals. The methods below read them only inside opcode
 * handlers that cast the frame's object result back to EncryptedData. A program that leaves some
 * other object there therefore fails with ClassCastException at that cast.
 */
class EncryptedData(
    private val encrypted: String,
    private val iv: String,
    private val auth_tag: String?
) {
    // Runs the embedded opcode program that pushes iv and returns the frame's result.
    fun getIv(): String {
        // The frame is built from this instance and is local to this call. The -2 handler below
        // expects execute(3) to leave an EncryptedData in objectResult. Unlike the frame,
        // sharedRegister and savedRegister live in the companion and keep their values between
        // calls.
        val frame = getEnglishPaymentText(this)
        // stringTable must already be loaded by the companion init. The !! turns a missing table
        // into a NullPointerException before any decoding starts.
        val table = stringTable!!
        // The byte is negated as an Int and narrowed back to Byte, which keeps the seed in
        // -128..127. A stored -128 stays -128, because 128 wraps when narrowed.
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // decodeString writes length + 1 characters, so this program text has 133 of them. The
        // first character comes from the seed alone, and the rest read table indices 1963 - 1826 =
        // 137 through 268.
        decodeString(1826, 132.toShort(), programSeed.toShort(), programOut)
        val program = programOut[0] as String
        // Offset 1874 is reused with several length and seed pairs below. Because stringTable does
        // not change after loading, calls with the same offset, length and seed rebuild the same
        // string, and that ties several decoded names together.
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        // This decoded argument is the single parameter handed to the reflected method that turns
        // the program text into an array of parts.
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // The class and the parameter type are decoded from identical arguments. The method is
        // therefore looked up with one parameter of its own declaring class and invoked with the
        // program string as receiver, so the program must be an instance of that class.
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            // getMethod finds only public methods, inherited ones included. A missing name fails
            // with NoSuchMethodException, which has no cause and is rethrown as it is.
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException.
            // Rethrowing the cause hands callers the original exception, while a Throwable whose
            // cause is null is rethrown unchanged.
            throw e.cause ?: e
        }
        // Each part becomes exactly one opcode, so codes has the same length as parts. An empty
        // array leaves codes empty, and the first codes[0] read below then throws
        // ArrayIndexOutOfBoundsException at position 0, which is outside the handled range and
        // propagates.
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                // The classes, names and parameter type are decoded again for every part, so the
                // reflective cost grows with the number of parts. Once loadStringTable has set
                // tableSeed to 48, seed or 0x70f is 0x73f = 1855.
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                // The converter class and the value class below come from the same offset, length
                // and seed. The result of the static conversion is therefore read back through a
                // no-argument method of that same class.
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                // The receiver is null, so the converting method has to be static. It takes one
                // part, typed as the class decoded at offset 1874.
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                // The no-argument method's result is cast to Int, so any other type fails here
                // with ClassCastException.
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        // position indexes codes, and every jump below writes a fixed index. Those targets hold
        // only for this exact program text, and any target at or past codes.size throws
        // ArrayIndexOutOfBoundsException on the next pass.
        var position = 0
        while (true) {
            // next is fixed before execute runs. Both the fall-through at the bottom and the
            // exception handler need to know which position follows the opcode that just ran.
            val next = position + 1
            try {
                // execute returns a signal. Values not listed fall to else and advance to next,
                // while each negative value names a host action specific to getIv; for example -2
                // hands over iv here but means something else in toJson and toString.
                when (frame.execute(codes[position])) {
                    -18 -> { position = 37; continue }
                    -17 -> {
                        // Opcode 18's int result picks the branch: any non-zero value goes to 21
                        // and zero goes to 8, so neither path reaches next.
                        frame.execute(18)
                        if (frame.intResult != 0) {
                            position = 21
                            continue
                        }
                        position = 8
                        continue
                    }
                    -16 -> { position = 1; continue }
                    -15 -> { position = 36; continue }
                    -14 -> {
                        // A zero result from opcode 29 jumps to 35. Any other value falls through
                        // to next.
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 35
                            continue
                        }
                    }
                    -13 -> {
                        // Sets count 1, then opcode 2 and opcode 12 yield one int, which is stored
                        // in the companion's savedRegister. Any later call on any instance can
                        // hand it back through a register handler such as -6 here.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        savedRegister = frame.intResult
                    }
                    -12 -> {
                        // Hands sharedRegister to the program through intOperand and opcode 9. Its
                        // value is whatever a register handler last stored, or 0 from the
                        // companion init if none has run yet.
                        frame.intOperand = sharedRegister
                        frame.execute(9)
                    }
                    -11 -> {
                        // objectResult after opcode 7 is cast to Throwable and thrown. The throw
                        // sits inside the try, so when next lies in 22..26 it is caught and routed
                        // to position 20 like any other failure.
                        frame.execute(7)
                        throw frame.objectResult as Throwable
                    }
                    -10 -> { position = 38; continue }
                    -9 -> { position = 40; continue }
                    -8 -> {
                        // A zero result from opcode 13 jumps to 19. Otherwise execution continues
                        // at next.
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            position = 19
                            continue
                        }
                    }
                    -7 -> {
                        // Reads one int the same way as the -13 handler but stores it in
                        // sharedRegister, which the -12 handler hands back.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        sharedRegister = frame.intResult
                    }
                    -6 -> {
                        // Hands back savedRegister, which starts at 1 from the companion init.
                        frame.intOperand = savedRegister
                        frame.execute(9)
                    }
                    -5 -> {
                        frame.execute(7)
                        // This is the only return in getIv. Opcode 7's objectResult must be a
                        // non-null String, because a null fails the cast to the non-null String
                        // type.
                        return frame.objectResult as String
                    }
                    -4 -> { position = 26; continue }
                    -3 -> { position = 10; continue }
                    -2 -> {
                        // Reads one object through opcode 3, casts it to EncryptedData and hands
                        // its iv to the program through objectOperand and opcode 4. The iv is read
                        // as a plain field, not through getIv, so this does not recurse.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectResult as EncryptedData).iv
                        frame.execute(4)
                    }
                    -1 -> { position = 4; continue }
                    else -> {}
                }
                // Any signal that neither jumps nor returns, including every non-negative one,
                // advances by one.
                position = next
            } catch (e: Throwable) {
                // Only a failure whose next is 22 through 26, meaning an opcode at position 21 to
                // 25, is handled. A failure at position 23 gives next 24 and resumes at 20, while
                // a failure at position 0 gives next 1 and is rethrown.
                if (next < 22 || next > 26) {
                    throw e
                }
                // The caught Throwable is placed in objectOperand before opcode 21 runs, and
                // execution then resumes at position 20.
                frame.objectOperand = e
                frame.execute(21)
                position = 20
            }
        }
    }

    // Runs the embedded opcode program that pushes encrypted and returns the frame's result.
    fun getEncrypted(): String {
        val frame = getEnglishPaymentText(this)
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // The setup matches getIv except for the program offset 1959 and length 85. That gives an
        // 86-character program whose table bytes are read from indices 4 through 88.
        decodeString(1959, 85.toShort(), programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // One opcode per part, decoded by the same reflective pair as in getIv and looked up again
        // for each part.
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        // An empty program text or an out-of-range jump target fails at codes[position]. That
        // happens outside the handled range 20..24 unless the position is 19 to 23.
        var position = 0
        while (true) {
            // next is a var here because the -12 handler reuses it to hold opcode 18's result.
            var next = position + 1
            try {
                when (frame.execute(codes[position])) {
                    -13 -> { position = 24; continue }
                    -12 -> {
                        // position is set to 18 before opcode 18 runs. The test reduces to next ==
                        // 1, so a result of exactly 1 moves to position 1 and every other value, 0
                        // included, resumes at 18.
                        position = 18
                        frame.execute(18)
                        next = frame.intResult
                        if (next != 0 && next == 1) {
                            position = 1
                        }
                        continue
                    }
                    -11 -> {
                        // The throw sits inside the try, so it is caught when next is 20 to 24 and
                        // resumes at 17.
                        frame.execute(7)
                        throw frame.objectResult as Throwable
                    }
                    -10 -> { position = 25; continue }
                    -9 -> { position = 27; continue }
                    -8 -> {
                        // A zero result from opcode 13 jumps to 16. Any other value continues at
                        // next.
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            position = 16
                            continue
                        }
                    }
                    -7 -> {
                        // Stores one int in the companion's sharedRegister. This method has no
                        // handler that hands sharedRegister back, so the stored value is read only
                        // by register handlers in the other methods.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        sharedRegister = frame.intResult
                    }
                    -6 -> {
                        // Hands back savedRegister, as written by the register handlers of getIv,
                        // getAuthTag, toJson, equals or hashCode.
                        frame.intOperand = savedRegister
                        frame.execute(9)
                    }
                    -5 -> {
                        frame.execute(7)
                        // The return in getEncrypted. A null objectResult fails the String cast.
                        return frame.objectResult as String
                    }
                    -4 -> { position = 9; continue }
                    -3 -> { position = 7; continue }
                    -2 -> {
                        // Hands the program this object's encrypted field, read directly rather
                        // than through getEncrypted.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectResult as EncryptedData).encrypted
                        frame.execute(4)
                    }
                    -1 -> { position = 4; continue }
                    else -> {}
                }
                // Every handler that does not continue ends here and advances by one.
                position = next
            } catch (e: Throwable) {
                // The handled range is next 20..24, which covers positions 19 to 23, and a handled
                // failure resumes at 17. For example, a failure at position 25 gives next 26 and
                // is rethrown.
                if (next < 20 || next > 24) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(21)
                position = 17
            }
        }
    }

    // Runs the embedded opcode program that pushes auth_tag and returns the frame's result.
    fun getAuthTag(): String? {
        val frame = getEnglishPaymentText(this)
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // The setup matches getIv with offset 1694 and length 133, so the program has 134
        // characters read from table indices 269 through 401.
        decodeString(1694, 133.toShort(), programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // The program is split and converted to opcodes by the same reflected calls as in getIv.
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        var position = 0
        while (true) {
            val next = position + 1
            // fallback replaces next as the destination at the bottom of the loop. It is reset to
            // 21 on each pass, and only the -15 handler raises it to 33.
            var fallback = 21
            try {
                when (frame.execute(codes[position])) {
                    -16 -> { position = 38; continue }
                    -15 -> {
                        frame.execute(18)
                        val value = frame.intResult
                        fallback = 33
                        // The test reduces to value == 77. A value of 77 jumps to 1, and any other
                        // value, 54 included, drops to the bottom and lands on fallback, which is
                        // 33 at that point.
                        if (value != 54 && value == 77) {
                            position = 1
                            continue
                        }
                    }
                    -14 -> {
                        frame.execute(7)
                        throw frame.objectResult as Throwable
                    }
                    -13 -> { position = 39; continue }
                    -12 -> { position = 41; continue }
                    -11 -> {
                        // A zero result from opcode 29 jumps to 31, and a non-zero result
                        // continues at next.
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 31
                            continue
                        }
                        position = next
                        continue
                    }
                    -10 -> { position = 9; continue }
                    -9 -> { position = 22; continue }
                    -8 -> {
                        // A non-zero result from opcode 29 advances to next. A zero result drops
                        // to the bottom and lands on fallback, which is 21 there.
                        frame.execute(29)
                        if (frame.intResult != 0) {
                            position = next
                            continue
                        }
                    }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        // Stores the int in the companion's savedRegister. Here the -6 handler
                        // hands back sharedRegister instead, so this value is read by other
                        // methods' register handlers.
                        savedRegister = frame.intResult
                        position = next
                        continue
                    }
                    -6 -> {
                        // Hands back sharedRegister, which starts at 0 and is written by other
                        // methods' register handlers.
                        frame.intOperand = sharedRegister
                        frame.execute(9)
                        position = next
                        continue
                    }
                    -5 -> {
                        frame.execute(7)
                        // The return type is String?, so unlike getIv a null objectResult passes
                        // through, matching the nullable auth_tag.
                        return frame.objectResult as String?
                    }
                    -4 -> { position = 23; continue }
                    -3 -> { position = 11; continue }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // auth_tag may be null, and it is handed to the program as it is.
                        frame.objectOperand = (frame.objectResult as EncryptedData).auth_tag
                        frame.execute(4)
                        position = next
                        continue
                    }
                    -1 -> { position = 4; continue }
                    else -> {
                        // Unlisted signals advance by one, as in the other methods.
                        position = next
                        continue
                    }
                }
                // In this method only the -15 and -8 handlers reach this line, because every other
                // handler sets position itself and continues.
                position = fallback
            } catch (e: Throwable) {
                // The handled range is next 35..38, meaning positions 34 to 37, and handled
                // failures resume at 32. A failure at position 34 gives next 35 and is handled,
                // while one at position 33 gives next 34 and is rethrown.
                if (next < 35 || next > 38) {
                    throw e
                }
                // The Throwable is placed in objectOperand for opcode 21 before the jump to 32.
                frame.objectOperand = e
                frame.execute(21)
                position = 32
            }
        }
    }

    // Runs the embedded opcode program that builds the JSON form of this object.
    fun toJson(): JSONObject {
        val frame = getEnglishPaymentText(this)
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // The setup matches getIv with offset 1561 and length 354, so the program has 355
        // characters read from table indices 402 through 755.
        decodeString(1561, 354.toShort(), programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // The program is split and converted to opcodes by the same reflected calls as in getIv.
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        // Unlike the getters, no try wraps this loop. Any exception from execute, from a cast or
        // from a reflected call therefore leaves toJson directly, already unwrapped from
        // InvocationTargetException where a cause exists.
        var position = 0
        while (true) {
            // Several handlers below overwrite next instead of position, and their jump takes
            // effect through the shared position = next at the bottom.
            var next = position + 1
            when (frame.execute(codes[position])) {
                -37 -> { position = 104; continue }
                -36 -> {
                    frame.execute(18)
                    val value = frame.intResult
                    // position is set to 64 first. The test reduces to value == 77, which moves it
                    // to 48, while every other value, 38 included, stays at 64.
                    position = 64
                    if (value != 38 && value == 77) {
                        position = 48
                    }
                    continue
                }
                -35 -> { position = 99; continue }
                -34 -> {
                    frame.execute(18)
                    // A non-zero result from opcode 18 continues at 36, and zero continues at 74.
                    next = if (frame.intResult != 0) 36 else 74
                }
                -33 -> { position = 57; continue }
                -32 -> { position = 98; continue }
                -31 -> {
                    frame.execute(29)
                    if (frame.intResult == 0) {
                        // A zero result from opcode 29 goes to 97. Otherwise execution continues
                        // at position + 1.
                        next = 97
                    }
                }
                -30 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    // savedRegister is the companion field shared with every other method and
                    // instance.
                    savedRegister = frame.intResult
                }
                -29 -> {
                    frame.intOperand = sharedRegister
                    frame.execute(9)
                }
                -28 -> { position = 100; continue }
                -27 -> { position = 102; continue }
                -26 -> {
                    // A zero result from opcode 13 goes to 73, and any other value goes to
                    // position + 1.
                    frame.execute(13)
                    if (frame.intResult == 0) {
                        next = 73
                    }
                }
                -25 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    sharedRegister = frame.intResult
                }
                -24 -> {
                    frame.intOperand = savedRegister
                    frame.execute(9)
                }
                -23 -> { position = 50; continue }
                -22 -> {
                    frame.execute(7)
                    // The return in toJson. The object left by opcode 7 must be a non-null
                    // JSONObject, or the cast throws.
                    return frame.objectResult as JSONObject
                }
                -21 -> { position = 1; continue }
                -20 -> { position = 55; continue }
                -19 -> { position = 86; continue }
                -18 -> { position = 61; continue }
                -17 -> {
                    // Sets count 2, then two ints taken in read order become the arguments of a
                    // static int, int method whose class and name are decoded at 1070 and 1051.
                    // The Int result goes back through opcode 9.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(12)
                    val first = frame.intResult
                    frame.execute(12)
                    val second = frame.intResult
                    val value = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(1070, current[799].toShort(), current[128].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(1051, current[1245].toShort(), current[127].toShort(), nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, first, second) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.intOperand = value
                    frame.execute(9)
                }
                -16 -> {
                    // Hands the program a literal empty string through opcode 4, as the -9 and -3
                    // handlers also do.
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -15 -> next = 105
                -14 -> next = 107
                -13 -> {
                    // Opcode 50 decides the branch: zero continues at 35, and any other value
                    // continues at position + 1.
                    frame.execute(50)
                    if (frame.intResult == 0) {
                        next = 35
                    }
                }
                -12 -> {
                    // Hands over auth_tag, which may be null.
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).auth_tag
                    frame.execute(4)
                }
                -11 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).iv
                    frame.execute(4)
                }
                -10 -> {
                    // One int becomes the argument of a static method decoded at 1134 and 1096
                    // that returns Double. The Double goes back through doubleOperand and opcode
                    // 45 rather than the int or object paths.
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    val value = frame.intResult
                    val converted = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        // current[98] is negated as an Int before being narrowed to Short, so a
                        // stored -128 gives a length of 128.
                        decodeString(1134, (-current[98]).toShort(), current[128].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(1096, (-current[905]).toShort(), current[799].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, value) as Double
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.doubleOperand = converted
                    frame.execute(45)
                }
                -9 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -8 -> {
                    // Sets count 3: the first object read is the receiver and the next two are the
                    // arguments, in that order. The class matches the one the -2 handler
                    // instantiates, since both decode it from tableSeed or 0x487 (1207 at
                    // tableSeed 48) with current[773] and current[20].
                    frame.intOperand = 3
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    frame.execute(3)
                    val first = frame.objectResult
                    frame.execute(3)
                    val second = frame.objectResult
                    val value = try {
                        val seed = tableSeed
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x487).toShort().toInt(), (-current[773]).toShort(), current[20].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x44f).toShort().toInt(), current[104].toShort(), current[3].toShort(), nameOut)
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        // The first parameter type comes from offset 1874, the same class as the
                        // program text. The second comes from tableSeed or 0x44d, which is 1149 at
                        // tableSeed 48.
                        decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x44d).toShort().toInt(), current[127].toShort(), current[46].toShort(), secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        targetClass.getMethod(nameOut[0] as String, firstType, secondType).invoke(target, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Whatever the two-argument call returns, null included, goes back to the
                    // program as an object through opcode 4.
                    frame.objectOperand = value
                    frame.execute(4)
                }
                -7 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).encrypted
                    frame.execute(4)
                }
                -6 -> {
                    // Calls a no-argument instance method, named from offset 1156, on the object
                    // read. Its class is the one decoded at 1874, so a receiver of any other class
                    // makes invoke throw IllegalArgumentException, which has no cause and is
                    // rethrown as it is.
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    val value = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(1156, current[10].toShort(), current[1160].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.objectOperand = value
                    frame.execute(4)
                }
                -5 -> {
                    // Sets count 2, read as one object and then one int. The String is the text
                    // handed to decipher, and the int is how many deciphered characters it keeps.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val cipherText = frame.objectResult as String?
                    frame.execute(12)
                    val length = frame.intResult
                    val out = arrayOfNulls<Any>(1)
                    // decipher writes its result into out[0] rather than returning it. See
                    // decipher for how a null or odd-length text fails.
                    decipher(cipherText, length, out)
                    frame.objectOperand = out[0] as String?
                    frame.execute(4)
                }
                -4 -> {
                    // One int goes through a static int-to-Int method whose class and name are
                    // decoded at 1189 and 1172.
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    val value = frame.intResult
                    val converted = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(1189, current[1245].toShort(), current[128].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(1172, current[870].toShort(), current[127].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.intOperand = converted
                    frame.execute(9)
                }
                -3 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -2 -> {
                    // Creates a new object through the no-argument constructor of the class
                    // decoded from tableSeed or 0x487. A class without such a constructor throws
                    // NoSuchMethodException here.
                    val instance = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString((tableSeed or 0x487).toShort().toInt(), (-current[773]).toShort(), current[20].toShort(), classOut)
                        Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.objectOperand = instance
                    frame.execute(4)
                }
                -1 -> { position = 52; continue }
                else -> {}
            }
            // Every handler that does not continue, including those that only change next, ends
            // here.
            position = next
        }
    }

    // Runs the embedded opcode program that compares this object with other.
    override fun equals(other: Any?): Boolean {
        // The frame gets both this and other, so other, which may be null or of any type, is
        // available to the program.
        val frame = getEnglishPaymentText(this, other)
        // With tableSeed at 48 this length is 0x181 or 0x30 = 0x1b1 = 433, so the program has 434
        // characters, the longest of the seven.
        val programLength = (tableSeed or 0x181).toShort()
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        // result starts true and only the -5 handler clears it, so the method returns true unless
        // opcode 76 yields zero.
        var result = true
        val programOut = arrayOfNulls<Any>(1)
        decodeString(462, programLength, programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        var position = 0
        while (true) {
            var next = position + 1
            try {
                when (frame.execute(codes[position])) {
                    -54 -> { position = 122; continue }
                    -53 -> {
                        frame.execute(18)
                        val value = frame.intResult
                        // next is set to 34 first. The test reduces to value == 1, which jumps to
                        // 36, while any other value falls to the bottom and goes to 34.
                        next = 34
                        if (value != 0 && value == 1) {
                            position = 36
                            continue
                        }
                    }
                    -52 -> { position = 117; continue }
                    -51 -> {
                        // A non-zero result goes to 51, and zero goes to 91.
                        frame.execute(18)
                        if (frame.intResult != 0) {
                            position = 51
                            continue
                        }
                        position = 91
                        continue
                    }
                    -50 -> { position = 112; continue }
                    -49 -> {
                        frame.execute(18)
                        val value = frame.intResult
                        // The test reduces to value == 75. A value of 75 goes to 14, and anything
                        // else, 5 included, goes to 12.
                        if (value != 5 && value == 75) {
                            position = 14
                            continue
                        }
                        position = 12
                        continue
                    }
                    -48 -> { position = 107; continue }
                    -47 -> {
                        frame.execute(18)
                        val value = frame.intResult
                        // The test reduces to value == 70. A value of 70 goes to 46, and anything
                        // else, 62 included, goes to 96.
                        if (value != 62 && value == 70) {
                            position = 46
                            continue
                        }
                        position = 96
                        continue
                    }
                    -46 -> { position = 44; continue }
                    -45 -> { position = 105; continue }
                    -44 -> {
                        // A zero result from opcode 13 jumps to 104. The -39 and -36 handlers
                        // repeat this test with targets 89 and 79.
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            position = 104
                            continue
                        }
                    }
                    -43 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // Kotlin's hashCode on a nullable value gives 0 for null. A null object
                        // read here therefore hands 0 back through opcode 9 instead of throwing.
                        frame.intOperand = frame.objectResult.hashCode()
                        frame.execute(9)
                    }
                    -42 -> {
                        // The throw sits inside the try, so a next of 92 to 96 routes it to
                        // position 90.
                        frame.execute(7)
                        throw frame.objectResult as Throwable
                    }
                    -41 -> { position = 118; continue }
                    -40 -> { position = 120; continue }
                    -39 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            position = 89
                            continue
                        }
                    }
                    -38 -> { position = 55; continue }
                    -37 -> { position = 80; continue }
                    -36 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            position = 79
                            continue
                        }
                    }
                    -35 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        // sharedRegister and savedRegister are the same companion fields the
                        // getters use, so their values persist across calls and instances.
                        sharedRegister = frame.intResult
                    }
                    -34 -> {
                        frame.intOperand = savedRegister
                        frame.execute(9)
                    }
                    -33 -> { position = 1; continue }
                    -32 -> { position = 69; continue }
                    -31 -> {
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 68
                            continue
                        }
                    }
                    -30 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(12)
                        savedRegister = frame.intResult
                    }
                    -29 -> {
                        frame.intOperand = sharedRegister
                        frame.execute(9)
                    }
                    -28 -> { position = 59; continue }
                    -27 -> { position = 57; continue }
                    -26 -> { position = 108; continue }
                    -25 -> { position = 110; continue }
                    -24 -> {
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 43
                            continue
                        }
                    }
                    -23 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectResult as EncryptedData).auth_tag
                        frame.execute(4)
                    }
                    -22 -> { position = 53; continue }
                    -21 -> { position = 123; continue }
                    -20 -> { position = 125; continue }
                    -19 -> {
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 33
                            continue
                        }
                    }
                    -18 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectResult as EncryptedData).iv
                        frame.execute(4)
                    }
                    -17 -> { position = 81; continue }
                    -16 -> { position = 26; continue }
                    -15 -> { position = 24; continue }
                    -14 -> {
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 23
                            continue
                        }
                    }
                    -13 -> {
                        // Sets count 2, then two objects are compared by a static two-argument
                        // method. Both parameter types come from tableSeed or 0x44d, so both
                        // arguments must fit that one class, and the Boolean result is turned into
                        // 1 or 0 for opcode 9.
                        frame.intOperand = 2
                        frame.execute(2)
                        frame.execute(3)
                        val first = frame.objectResult
                        frame.execute(3)
                        val second = frame.objectResult
                        val same = try {
                            val current = stringTable!!
                            val classOffset = current[0].toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            // The table byte current[0] serves as both the offset and the length
                            // of the class name.
                            decodeString(classOffset.toInt(), classOffset, current[22].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            // The offset of the method name comes from the table byte current[30],
                            // not from a constant.
                            decodeString(current[30].toInt(), current[20].toShort(), current[128].toShort(), nameOut)
                            val seed = tableSeed
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString((seed or 0x44d).toShort().toInt(), current[127].toShort(), current[46].toShort(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString((seed or 0x44d).toShort().toInt(), current[127].toShort(), current[46].toShort(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            if (targetClass.getMethod(nameOut[0] as String, firstType, secondType)
                                    .invoke(null, first, second) as Boolean
                            ) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.intOperand = same
                        frame.execute(9)
                    }
                    -12 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectResult as EncryptedData).encrypted
                        frame.execute(4)
                    }
                    -11 -> {
                        // The value is cast to EncryptedData? before being handed back. A null
                        // passes, but any non-null object of another type throws
                        // ClassCastException, which is handled only when next is 92 to 96.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectResult as EncryptedData?
                        frame.execute(4)
                    }
                    -10 -> { position = 70; continue }
                    -9 -> { position = 113; continue }
                    -8 -> { position = 115; continue }
                    -7 -> {
                        frame.execute(29)
                        if (frame.intResult == 0) {
                            position = 11
                            continue
                        }
                    }
                    -6 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // This is an is-check rather than a cast, so any value that is not an
                        // EncryptedData, null included, gives 0 without throwing.
                        frame.intOperand = if (frame.objectResult is EncryptedData) 1 else 0
                        frame.execute(9)
                    }
                    -5 -> {
                        // Opcode 76's int is the verdict: zero returns false and any other value
                        // returns true.
                        frame.execute(76)
                        if (frame.intResult == 0) {
                            result = false
                        }
                        return result
                    }
                    -4 -> { position = 7; continue }
                    -3 -> { position = 5; continue }
                    -2 -> {
                        // A zero result from opcode 87 jumps to 4, and any other value continues
                        // at next.
                        frame.execute(87)
                        if (frame.intResult == 0) {
                            position = 4
                            continue
                        }
                    }
                    -1 -> { position = 48; continue }
                    else -> {}
                }
            } catch (e: Throwable) {
                // The handled range is next 92..96, meaning positions 91 to 95. A
                // ClassCastException from the -11 handler at position 93 resumes at 90 with the
                // Throwable given to opcode 21, while the same failure at position 10 propagates
                // out of equals.
                if (next < 92 || next > 96) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(21)
                position = 90
                continue
            }
            // Reached by every handler that did not continue, but not by the catch path, since the
            // catch ends with continue.
            position = next
        }
    }

    // Runs the embedded opcode program that hashes the three fields.
    override fun hashCode(): Int {
        val frame = getEnglishPaymentText(this)
        // With tableSeed at 48 this is 0xc3 or 0x30 = 0xf3 = 243, so the program has 244
        // characters read from table indices 1258 through 1500.
        val programLength = (tableSeed or 0xc3).toShort()
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(705, programLength, programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        // No try wraps this loop, so any failure, including a bad cast in a field handler,
        // propagates out of hashCode.
        var position = 0
        while (true) {
            var next = position + 1
            when (frame.execute(codes[position])) {
                -27 -> { position = 72; continue }
                -26 -> {
                    frame.execute(18)
                    val value = frame.intResult
                    // next becomes 39 first. The test reduces to value == 1, which jumps to 1, and
                    // any other value goes to 39.
                    next = 39
                    if (value != 0 && value == 1) {
                        position = 1
                        continue
                    }
                }
                -25 -> { position = 67; continue }
                -24 -> {
                    frame.execute(18)
                    // Any result other than 15 jumps to 15, and exactly 15 jumps to 17.
                    if (frame.intResult != 15) {
                        position = 15
                        continue
                    }
                    position = 17
                    continue
                }
                -23 -> { position = 26; continue }
                -22 -> { position = 64; continue }
                -21 -> {
                    frame.execute(29)
                    if (frame.intResult == 0) {
                        position = 63
                        continue
                    }
                }
                -20 -> { position = 17; continue }
                -19 -> { position = 15; continue }
                -18 -> {
                    // A zero result from opcode 75 jumps to 52. The -6 handler makes the same test
                    // with target 14.
                    frame.execute(75)
                    if (frame.intResult == 0) {
                        position = 52
                        continue
                    }
                }
                -17 -> { position = 73; continue }
                -16 -> { position = 75; continue }
                -15 -> {
                    frame.execute(29)
                    if (frame.intResult == 0) {
                        position = 38
                        continue
                    }
                }
                -14 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    savedRegister = frame.intResult
                }
                -13 -> {
                    frame.intOperand = sharedRegister
                    frame.execute(9)
                }
                -12 -> { position = 29; continue }
                -11 -> {
                    frame.execute(76)
                    // The returned hash is opcode 76's int. The fields reach the program only
                    // through the -2, -4 and -5 handlers and the -3 hashCode step.
                    return frame.intResult
                }
                -10 -> { position = 21; continue }
                -9 -> { position = 53; continue }
                -8 -> { position = 68; continue }
                -7 -> { position = 70; continue }
                -6 -> {
                    frame.execute(75)
                    if (frame.intResult == 0) {
                        position = 14
                        continue
                    }
                }
                -5 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    // auth_tag may be null and is passed as it is. The -3 handler turns such a
                    // null into 0.
                    frame.objectOperand = (frame.objectResult as EncryptedData).auth_tag
                    frame.execute(4)
                }
                -4 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).iv
                    frame.execute(4)
                }
                -3 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    // A null object gives 0 here, through Kotlin's nullable hashCode.
                    frame.intOperand = frame.objectResult.hashCode()
                    frame.execute(9)
                }
                -2 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).encrypted
                    frame.execute(4)
                }
                -1 -> { position = 23; continue }
                else -> {}
            }
            position = next
        }
    }

    // Runs the embedded opcode program that builds the text form of this object.
    override fun toString(): String {
        val frame = getEnglishPaymentText(this)
        // With tableSeed at 48 this is 0x86 or 0x30 = 0xb6 = 182, so the program has 183
        // characters read from table indices 929 through 1110.
        val programLength = (tableSeed or 0x86).toShort()
        val table = stringTable!!
        val programSeed = (-table[900]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(1034, programLength, programSeed.toShort(), programOut)
        val program = programOut[0] as String
        val typeOffset: Short = 1874
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(typeOffset.toInt(), table[30].toShort(), table[845].toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), classOut)
            val programClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(1859, table[5].toShort(), table[31].toShort(), nameOut)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(typeOffset.toInt(), table[127].toShort(), table[46].toShort(), parameterOut)
            programClass.getMethod(nameOut[0] as String, Class.forName(parameterOut[0] as String))
                .invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code = try {
                val seed = tableSeed
                val current = stringTable!!
                val converterOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(1839, current[3].toShort(), current[30].toShort(), convertOut)
                val partTypeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), partTypeOut)
                val converted = converterClass.getMethod(convertOut[0] as String, Class.forName(partTypeOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString((seed or 0x70f).toShort().toInt(), current[870].toShort(), current[46].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(1833, current[20].toShort(), current[1160].toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }
        // No try wraps this loop either, so any failure propagates out of toString.
        var position = 0
        while (true) {
            val next = position + 1
            when (frame.execute(codes[position])) {
                -25 -> { position = 45; continue }
                -24 -> { position = 56; continue }
                -23 -> {
                    frame.execute(13)
                    if (frame.intResult == 0) {
                        position = 55
                        continue
                    }
                }
                -22 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(12)
                    sharedRegister = frame.intResult
                }
                -21 -> {
                    frame.intOperand = savedRegister
                    frame.execute(9)
                }
                -20 -> {
                    frame.execute(7)
                    // The return in toString. A null objectResult fails the String cast.
                    return frame.objectResult as String
                }
                -19 -> { position = 1; continue }
                -18 -> { position = 47; continue }
                -17 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    // Kotlin's toString on a nullable value yields the text null for a null
                    // receiver, so this handler does not throw on a null object.
                    frame.objectOperand = frame.objectResult.toString()
                    frame.execute(4)
                }
                -16 -> {
                    // Sets count 2, an object and then an int. The int is narrowed with toChar,
                    // keeping its low 16 bits (65601 becomes char code 65), and passed to a
                    // one-char method named from offset 774 on the class decoded at 852.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    frame.execute(12)
                    val value = frame.intResult
                    val appended = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(852, current[1253].toShort(), current[46].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(774, current[10].toShort(), current[128].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String, Char::class.javaPrimitiveType)
                            .invoke(target, value.toChar())
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The value returned by the call, not the receiver, is what goes back to the
                    // program through opcode 4.
                    frame.objectOperand = appended
                    frame.execute(4)
                }
                -15 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).auth_tag
                    frame.execute(4)
                }
                -14 -> {
                    // A static no-argument method returning Long, decoded at 745 and 724, feeds
                    // longOperand and opcode 69.
                    val value = try {
                        val current = stringTable!!
                        val classLength = current[128].toShort()
                        val classOut = arrayOfNulls<Any>(1)
                        // The same table byte current[128] serves as both the length and the seed
                        // of this class name.
                        decodeString(745, classLength, classLength, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(724, current[799].toShort(), current[1245].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(null) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.longOperand = value
                    frame.execute(69)
                }
                -13 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -12 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).iv
                    frame.execute(4)
                }
                -11 -> {
                    // Sets count 4: four ints in read order are the arguments of a static four-int
                    // method decoded at 769 and 748. Its Int result goes back through opcode 9.
                    frame.intOperand = 4
                    frame.execute(2)
                    frame.execute(12)
                    val first = frame.intResult
                    frame.execute(12)
                    val second = frame.intResult
                    frame.execute(12)
                    val third = frame.intResult
                    frame.execute(12)
                    val fourth = frame.intResult
                    val value = try {
                        val current = stringTable!!
                        val classLength = current[128].toShort()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(769, classLength, classLength, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(748, current[31].toShort(), current[128].toShort(), nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, first, second, third, fourth) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.intOperand = value
                    frame.execute(9)
                }
                -10 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -9 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.objectOperand = (frame.objectResult as EncryptedData).encrypted
                    frame.execute(4)
                }
                -8 -> {
                    // Sets count 2: the receiver comes first, then the value. The method name
                    // decoded at 774 is the same as in the -16 handler but is looked up with one
                    // parameter of the class decoded at 1874, so it selects a different overload
                    // of that name.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    frame.execute(3)
                    val value = frame.objectResult
                    val appended = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(852, current[1253].toShort(), current[46].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(774, current[10].toShort(), current[128].toShort(), nameOut)
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), typeOut)
                        targetClass.getMethod(nameOut[0] as String, Class.forName(typeOut[0] as String))
                            .invoke(target, value)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.objectOperand = appended
                    frame.execute(4)
                }
                -7 -> {
                    // Makes the same no-argument instance call as toJson's -6 handler, with the
                    // class from 1874 and the name from 1156.
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    val value = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(typeOffset.toInt(), current[127].toShort(), current[46].toShort(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(1156, current[10].toShort(), current[1160].toShort(), nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.objectOperand = value
                    frame.execute(4)
                }
                -6 -> {
                    // Deciphers one string with a kept-character count, as toJson's -5 handler
                    // does.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val cipherText = frame.objectResult as String?
                    frame.execute(12)
                    val length = frame.intResult
                    val out = arrayOfNulls<Any>(1)
                    decipher(cipherText, length, out)
                    frame.objectOperand = out[0] as String?
                    frame.execute(4)
                }
                -5 -> {
                    // Sets count 2: an object then an int go to a static method whose parameter
                    // types are the class decoded at 795 and int. The method returns Int.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val target = frame.objectResult
                    frame.execute(12)
                    val value = frame.intResult
                    val converted = try {
                        // At tableSeed 48 this offset is 0x30e or 0x30 = 0x33e = 830.
                        val classOffset = (tableSeed or 0x30e).toShort()
                        val current = stringTable!!
                        val classLength = current[128].toShort()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classOffset.toInt(), classLength, classLength, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(809, current[120].toShort(), current[127].toShort(), nameOut)
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(795, current[128].toShort(), current[46].toShort(), typeOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Class.forName(typeOut[0] as String),
                            Int::class.javaPrimitiveType
                        ).invoke(null, target, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.intOperand = converted
                    frame.execute(9)
                }
                -4 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -3 -> {
                    frame.objectOperand = ""
                    frame.execute(4)
                }
                -2 -> {
                    // Creates a new instance of the class decoded at 852, the class whose methods
                    // the -16 and -8 handlers call.
                    val instance = try {
                        val current = stringTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(852, current[1253].toShort(), current[46].toShort(), classOut)
                        Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.objectOperand = instance
                    frame.execute(4)
                }
                -1 -> { position = 40; continue }
                else -> {}
            }
            // Handlers that do not jump or return advance by one.
            position = next
        }
    }

    /**
     * Holds state shared by every EncryptedData. That covers the tables and keys written during
     * class initialisation, the decode counters, and the two int registers that the programs read
     * and write. The seven methods above use these fields with no locking.
     */
    companion object {
        /**
         * Read only by decodeName, which returns before indexing the table whenever its first
         * argument is 0.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Xored with a constant inside each decipher round and cut to its low 16 bits before being
         * added to the shifted left half.
         */
        private var firstRoundKey = '\u0000'
        /**
         * Passed as an int, as the last argument, to the resolved method in the second half-step
         * of each round.
         */
        private var secondRoundMix = '\u0000'
        /**
         * The source for every decodeString call. Among the calls with constant lengths, the
         * highest index read is 1933, from offset 462 with length 433.
         */
        private var stringTable: ByteArray? = null
        /**
         * The counterpart of firstRoundKey, used when mixing the new right half in each round.
         */
        private var secondRoundKey = '\u0000'
        /**
         * Passed as the last argument of the resolved method in the first half-step of each round.
         */
        private var firstRoundMix = '\u0000'
        /**
         * Set to 48 by loadStringTable and ORed with constants to build offsets and lengths; for
         * example, 48 or 0x70f is 1855.
         */
        private var tableSeed = 0
        /**
         * decodeCounter and decodeStep are advanced mod 128 inside decipher, which keeps them in
         * 0..127.
         */
        private var decodeCounter = 0
        private var decodeStep = 0
        private var initCounter = 0
        private var initStep = 0
        /**
         * Starts at 0. The register handlers of getIv, getEncrypted, toJson, equals and toString
         * write it, and those of getIv, getAuthTag, toJson, equals and hashCode read it, so a
         * value stored by one call can reach a later call on another instance.
         */
        private var sharedRegister = 0
        /**
         * Starts at 1. It is written by getIv, getAuthTag, toJson, equals and hashCode, and read
         * by getIv, getEncrypted, toJson, equals and toString.
         */
        private var savedRegister = 0

        /**
         * The order of these steps matters. tableSeed is zeroed, then loadStringTable fills
         * stringTable and sets tableSeed to 48, which every decodeString call and tableSeed
         * expression depends on, and loadKeys runs last for decipher.
         */
        init {
            tableSeed = 0
            // Sets nameTable and nameSeed before anything can call decodeName.
            initNameTable()
            decodeCounter = 0
            decodeStep = 1
            // Must run before any method of the class decodes a string, since every public method
            // reads stringTable first.
            loadStringTable()
            initCounter = 0
            initStep = 1
            // These are the values that a program sees when it reads the registers before any
            // handler has written them.
            sharedRegister = 0
            savedRegister = 1
            // Fills the four round chars that decipher reads.
            loadKeys()
            val step = initStep + 27
            initCounter = step % 128
            val parity = step % 2
        }

        // Reverses the 16-round block cipher applied to the embedded strings, two chars at a time.
        private fun decipher(cipherText: String?, length: Int, out: Array<Any?>) {
            val check = 2 % 2
            val step = decodeStep + 11
            decodeCounter = step % 128
            val source: Any?
            if (step % 2 != 0) {
                val trap = 88 / 0
                source = cipherText?.toCharArray()
            } else {
                source = cipherText?.toCharArray()
            }
            // A null cipherText leaves source null, and the cast to CharArray fails here.
            val chars = source as CharArray
            // The cursor object carries the block position between passes; its position field is
            // the only one used.
            val cursor = CheckDeviceResult()
            // plain is as long as the input, but only the first length characters become the
            // result.
            val plain = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass pairs chars[position] with chars[position + 1], so a position on the last
            // index of an odd-length input throws ArrayIndexOutOfBoundsException.
            while (cursor.position < chars.size) {
                val outerStep = decodeCounter + 121
                decodeStep = outerStep % 128
                val outerParity = outerStep % 2
                block[0] = chars[cursor.position]
                block[1] = chars[cursor.position + 1]
                val innerStep = decodeStep + 87
                decodeCounter = innerStep % 128
                val innerParity = innerStep % 2
                // The sum starts at 58224, which is 16 × 40503 reduced mod 65536 (648048 − 9 ×
                // 65536). It drops by 40503 each round, so after 16 rounds it has fallen by
                // exactly 648048.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // mixedLeft is (left + sum) xor ((left shl 4) + key), where key is the low 16
                    // bits of firstRoundKey xored with the constant. The resolved method gets the
                    // old right half, mixedLeft, left ushr 5 and firstRoundMix in that order, and
                    // its Char result becomes block[1].
                    val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0x404ea5a1b05e39d9L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val leftMix = firstRoundMix
                    val newRight = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = leftMix.code
                        args[2] = shiftedLeft
                        args[1] = mixedLeft
                        args[0] = right.code
                        // The lookup by id comes first, and resolve runs only when it yields null.
                        // The resolve arguments are built from platform calls made at that moment.
                        var method: Any? = MethodResolver.findCached(-1161553019)
                        if (method == null) {
                            val start = TextUtils.indexOf("", "", 0)
                            val marker = (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            val size = 37 - (ViewConfiguration.getTapTimeout() shr 16)
                            val zero: Byte = 0
                            val same: Byte = zero
                            // decodeName(0, 0, 0) has size 0 × 4 + 1 = 1, so it yields a one-byte
                            // name holding 117 without touching nameTable.
                            method = MethodResolver.resolve(
                                start, marker, size, 947646174, false,
                                decodeName(zero.toShort(), same.toShort(), same.toInt()),
                                arrayOf<Class<*>?>(
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new right half is stored before the second half-step, which mixes that
                    // updated value.
                    block[1] = newRight
                    // currentLeft is still the round's original left half, because block[0] is
                    // rewritten only after the second call.
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor 0x404ea5a1b05e39d9L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val rightMix = secondRoundMix
                    val newLeft = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = rightMix.code
                        args[2] = shiftedRight
                        args[1] = mixedRight
                        args[0] = currentLeft.code
                        // Both half-steps use id -1161553019 and the same 947646174 argument to
                        // resolve, so they look up the same four-int method.
                        var method: Any? = MethodResolver.findCached(-1161553019)
                        if (method == null) {
                            val start = ViewConfiguration.getTapTimeout() shr 16
                            val marker = Gravity.getAbsoluteGravity(0, 0).toChar()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val size = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 37
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodResolver.resolve(
                                start, marker, size, 947646174, false,
                                decodeName(zero.toShort(), same.toShort(), same.toInt()),
                                arrayOf<Class<*>?>(
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    // This is Int arithmetic. The sum goes negative after two rounds (58224 − 2 ×
                    // 40503 = −22782) and is never wrapped back to 16 bits.
                    sum -= 40503
                    round++
                }
                // A deciphered pair is stored at the same indices it was read from.
                plain[cursor.position] = block[0]
                plain[cursor.position + 1] = block[1]
                // The resolved method advances the cursor.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    // This lookup uses a different id, -1112283012, and two Any parameters. It
                    // receives the cursor as both arguments, and decodeName(0, 1, 0) gives the
                    // one-byte name holding 119.
                    var method: Any? = MethodResolver.findCached(1057758503)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val start = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1
                        val marker = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val size = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        method = MethodResolver.resolve(
                            start, marker, size, -1112283012, false,
                            decodeName(zero.toShort(), one.toShort(), (one - 1).toByte().toInt()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must lie between 0 and chars.size, or the String constructor throws. For
            // example, 6 input chars with length 5 drop the last deciphered char.
            out[0] = String(plain, 0, length)
        }

        // Rebuilds a string from the packed string table.
        private fun decodeString(offset: Int, length: Short, seed: Short, out: Array<Any?>) {
            val table = stringTable
            // The first output byte comes only from the seed: a seed of 18 gives 100.
            var value = 118 - seed
            // index counts up from 1962 - offset and is incremented before each read, so table
            // bytes are read from 1963 - offset onward. Offset 1874, for example, starts at 89.
            var index = 1962 - offset
            // length + 1 bytes are produced. length must be at least 0, because position 0 is
            // written before the end check, and length 0 yields a single seed-only byte.
            val bytes = ByteArray(length + 1)
            var position: Int
            if (table == null) {
                value = length + -index - 1
                position = -1
            } else {
                position = -1
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == length.toInt()) {
                    // ISO-8859-1 maps each byte to exactly one char, with a negative byte b
                    // becoming 256 + b, so the string has length + 1 characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next value is the previous value minus the table byte minus 1: 100 followed
                // by a table byte of 7 gives 92. value stays an Int, and only its low 8 bits are
                // stored.
                value = value + -table!![index] - 1
            }
        }

        internal fun loadStringTable() {
            // The table is sized 1970 bytes, covering indices up to 1969.
            val bytes = ByteArray(1970)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 1970)
            stringTable = bytes
            // From here on every tableSeed or constant expression in the class evaluates with 48.
            tableSeed = 48
        }

        /**
         * The two Key chars are xored with a constant and cut to 16 bits inside each round, while
         * the two Mix chars go straight to the resolved method as ints.
         */
        internal fun loadKeys() {
            secondRoundKey = '\udcc4'
            secondRoundMix = '\u9030'
            firstRoundKey = '\u4847'
            firstRoundMix = '\uafee'
        }

        // Rebuilds a method name from the packed name table.
        private fun decodeName(first: Short, second: Short, third: Int): String {
            // With first = 0, as at every call shown, size is 1. The loop then returns after
            // writing the single starting value second × 2 + 117, before nameTable is read.
            val size = first * 4 + 1
            val source = nameTable
            var index = 3 - third * 3
            var value = second * 2 + 117
            val bytes = ByteArray(size)
            var position: Int
            if (source == null) {
                value = -value + size
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Longer names subtract one table byte per step, reading from index 4 - third × 3
                // onward.
                value = -source!![index] + value
                position = next
            }
        }

        /**
         * Sets an empty name table and nameSeed 49. The one-byte names decipher requests never
         * read the table.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 49
        }
    }
}
