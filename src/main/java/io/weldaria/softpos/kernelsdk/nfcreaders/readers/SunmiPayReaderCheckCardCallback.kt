/*
 * Receives the Sunmi pay service's card-check callbacks and runs each one through a small opcode
 * interpreter held in KernelCrashReportingBreadcrumb. Every override wraps itself and its
 * arguments in a fresh breadcrumb, builds its own program string from the shared byte table with
 * decodeBytes, turns that string into integer opcodes with parseOpcodes, and steps through them in
 * a loop. For the negative codes a method lists, its when block does host-side work: jumps,
 * conditional jumps, reflective calls, Android utility calls, calls on the reader or its card
 * listener, and reads or writes of the static savedState and savedFlag. The companion fills the
 * byte table once during class initialization, and every program decode depends on it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2
import decoder.text.state.InternalReadernfcCommunicationRunner1
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.utils.KernelBuildConfig
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger

/**
 * The internal constructor keeps creation inside this module. Branch -40 of onErrorEx and branch
 * -2 of findRFCardEx read the reader field from a callback object the interpreter supplies, so the
 * name and type of this property are part of what those branches rely on.
 */
class SunmiPayReaderCheckCardCallback internal constructor(private val reader: SunmiPayReader) :
    CheckCardCallbackV2.Stub() {

    /**
     * Runs the largest program in the class. Unlike the other callbacks, its program length comes
     * from a table byte rather than a constant. The loop exits only through opcode -60 or through
     * an exception. Failures in reflective steps surface as their underlying cause, because every
     * try block rethrows e.cause when there is one.
     */
    override fun onErrorEx(bundle: Bundle?) {
        // A new breadcrumb is built on each call, so interpreter values from one callback do not
        // carry into the next. Only the companion fields savedState and savedFlag persist between
        // calls and between instances.
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        // The addition happens in Int and is then cut back to a byte, so it wraps: a table byte of
        // 127 gives 128, which becomes -128 as a Byte.
        val programKey = (table[1468] + 1).toByte()
        val programLength = table[97].toShort()
        val programOut = arrayOfNulls<Any>(1)
        // decodeBytes returns a string of 725 minus programLength bytes, so the table byte at 97
        // sets how long this program is.
        decodeBytes(programKey.toShort(), 550, programLength, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        // Both values are length arguments for decodeBytes, whose output holds 725 minus the
        // length bytes; 720 therefore gives a 5-byte name.
        val stringClassLength: Short = 709
        val methodNameLength: Short = 720
        // Runs the decoded opcodes through the breadcrumb interpreter.
        var index = 0
        // No bounds check guards index. A program that runs past its last opcode ends with an
        // ArrayIndexOutOfBoundsException instead of a clean return.
        while (true) {
            // Unless a branch overrides it, execution moves to the next opcode. Branches that
            // assign next still go through the index = next step at the bottom, while branches
            // that set index and continue bypass that step.
            var next = index + 1
            // The interpreter consumes the opcode and returns a code. Codes not listed below fall
            // into the empty else branch, and the loop simply advances by one.
            val opcode = breadcrumb.execute(opcodes[index])
            // Only branch -81 reads this default: it jumps to 35 unless action 16 reports a
            // non-zero result.
            var fallback = 35
            when (opcode) {
                -82 -> next = 208
                -81 -> {
                    // Example: if action 16 leaves intResult at 0, index becomes 35. Any other
                    // value moves it to 50.
                    breadcrumb.execute(16)
                    if (breadcrumb.intResult != 0) {
                        fallback = 50
                    }
                    index = fallback
                    continue
                }
                -80 -> next = 203
                -79 -> {
                    breadcrumb.execute(16)
                    // This picks between two fixed targets. A non-zero result from action 16 goes
                    // to 27, and zero goes to 6.
                    next = if (breadcrumb.intResult != 0) 27 else 6
                }
                -78 -> next = 157
                -77 -> next = 202
                -76 -> {
                    // Action 11 acts as a test. Zero sends execution to 201; any other value lets
                    // it fall through to the next opcode.
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 201
                    }
                }
                -75 -> next = 152
                -74 -> next = 191
                -73 -> {
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 190
                    }
                }
                -72 -> next = 149
                -71 -> next = 179
                -70 -> {
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 178
                    }
                }
                -69 -> {
                    // In every branch of this method, the operand set before action 8 equals the
                    // number of values then read one by one with actions 9, 34, 50 or 74. Here one
                    // integer is read and stored in the shared savedState.
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    savedState = breadcrumb.intResult
                }
                -68 -> {
                    // Passes the shared savedFlag back to the interpreter through action 5, the
                    // channel this method uses for every integer result.
                    breadcrumb.operand = savedFlag
                    breadcrumb.execute(5)
                }
                -67 -> {
                    index = 108
                    continue
                }
                -66 -> {
                    index = 169
                    continue
                }
                -65 -> {
                    // Action 30 is used as a test here. When it yields 0, execution jumps to 168;
                    // otherwise it continues at the next opcode.
                    breadcrumb.execute(30)
                    if (breadcrumb.intResult == 0) {
                        index = 168
                        continue
                    }
                }
                -64 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    // Stores the value in the companion, so a later callback on any instance can
                    // hand it back through a branch that pushes savedFlag.
                    savedFlag = breadcrumb.intResult
                }
                -63 -> {
                    // Hands back whatever the most recent savedState write left behind, whether
                    // this callback or another one wrote it, or the initial 0.
                    breadcrumb.operand = savedState
                    breadcrumb.execute(5)
                }
                -62 -> {
                    index = 52
                    continue
                }
                -61 -> {
                    index = 1
                    continue
                }
                -60 -> return
                -59 -> {
                    // Reads four values in a fixed order: the receiver object, an int, an object
                    // and another int. They become the three arguments of a reflective instance
                    // call whose parameter types are int, a decoded class and int, in that order.
                    breadcrumb.operand = 4
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(9)
                    val first = breadcrumb.intResult
                    breadcrumb.execute(34)
                    val second = breadcrumb.objectResult
                    breadcrumb.execute(9)
                    val third = breadcrumb.intResult
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = third
                        args[1] = second
                        args[0] = first
                        // The class name is rebuilt from the table on every execution of this
                        // opcode. Branches -53 and -47 use the same key byte, start 1509 and
                        // length 673, so all three reflect on the same class.
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1580, 716, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(3)
                        types[0] = Int::class.javaPrimitiveType
                        val typeKey = table[121]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), 1588, 667, typeOut)
                        types[1] = Class.forName(typeOut[0] as String)
                        types[2] = Int::class.javaPrimitiveType
                        // The method's return value is discarded. Only its side effects on the
                        // receiver matter to the program.
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause makes the original
                        // exception reach the caller, while lookup failures such as
                        // ClassNotFoundException usually have no cause and are rethrown as they
                        // are.
                        throw e.cause ?: e
                    }
                }
                -58 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    // Takes one object value and feeds it straight back through action 35, the
                    // channel this method uses for object results.
                    breadcrumb.input = breadcrumb.objectResult
                    breadcrumb.execute(35)
                }
                -57 -> {
                    index = 140
                    continue
                }
                -56 -> {
                    index = 133
                    continue
                }
                -55 -> {
                    breadcrumb.execute(37)
                    if (breadcrumb.intResult == 0) {
                        index = 132
                        continue
                    }
                }
                -54 -> {
                    index = 126
                    continue
                }
                -53 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    // Performs a no-argument instance call on the class shared with -59 and -47,
                    // using a method name decoded from start 1566. Any result is dropped.
                    val receiver = breadcrumb.objectResult
                    try {
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1566, 710, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -52 -> {
                    index = 124
                    continue
                }
                -51 -> {
                    index = 122
                    continue
                }
                -50 -> {
                    breadcrumb.execute(37)
                    if (breadcrumb.intResult == 0) {
                        index = 121
                        continue
                    }
                }
                -49 -> {
                    index = 115
                    continue
                }
                -48 -> {
                    index = 192
                    continue
                }
                -47 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(9)
                    // The int read second becomes the single argument. The method's result is cast
                    // to Int, so a null or non-integer return fails at the cast.
                    val argument = breadcrumb.intResult
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1560, 718, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(receiver, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -46 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    val value = try {
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        // Start 1451 and length 675 select a different class from the one in -59,
                        // -53 and -47. Branch -45 reads a field from this same class.
                        decodeBytes(classKey.toShort(), 1451, 675, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1502, 717, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -45 -> {
                    val classKey = table[121]
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(classKey.toShort(), 1451, 675, classOut)
                    val targetClass = Class.forName(classOut[0] as String)
                    val fieldKey = table[1355]
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeBytes(fieldKey.toShort(), 1500, 722, fieldOut)
                    // Passing null to Field.get works only when the named field is static. The
                    // field's value, possibly null, is handed back as an object result.
                    breadcrumb.input = targetClass.getField(fieldOut[0] as String).get(null)
                    breadcrumb.execute(35)
                }
                -44 -> {
                    index = 113
                    continue
                }
                -43 -> {
                    index = 160
                    continue
                }
                -42 -> {
                    breadcrumb.execute(37)
                    if (breadcrumb.intResult == 0) {
                        index = 107
                        continue
                    }
                }
                -41 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    // Turns a SunmiPayReader value from the interpreter into one of its properties
                    // through the reader's companion accessor, then returns that value as an
                    // object.
                    breadcrumb.input = SunmiPayReader.propertyOf(breadcrumb.objectResult as SunmiPayReader)
                    breadcrumb.execute(35)
                }
                -40 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    // The callback object comes from the interpreter and may be any instance of
                    // this class, not necessarily this one.
                    breadcrumb.input = (breadcrumb.objectResult as SunmiPayReaderCheckCardCallback).reader
                    breadcrumb.execute(35)
                }
                -39 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    breadcrumb.input = KernelLogger.fromString(breadcrumb.objectResult as String)
                    breadcrumb.execute(35)
                }
                -38 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    // The not-null assertion throws NullPointerException when the interpreter
                    // supplies null, instead of producing the text of null.
                    breadcrumb.input = breadcrumb.objectResult!!.toString()
                    breadcrumb.execute(35)
                }
                -37 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val sequence = breadcrumb.objectResult as CharSequence
                    breadcrumb.execute(9)
                    // TextUtils.getOffsetAfter gives the text offset just past the character at
                    // the given offset, stepping over a surrogate pair as one unit.
                    breadcrumb.operand = TextUtils.getOffsetAfter(sequence, breadcrumb.intResult)
                    breadcrumb.execute(5)
                }
                -36 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(74)
                    // Reads one long through action 74 and extracts the position type that
                    // ExpandableListView packs into it.
                    breadcrumb.operand = ExpandableListView.getPackedPositionType(breadcrumb.longResult)
                    breadcrumb.execute(5)
                }
                -35 -> {
                    // Gives the interpreter the system long-press timeout in milliseconds as an
                    // ordinary integer result.
                    breadcrumb.operand = ViewConfiguration.getLongPressTimeout()
                    breadcrumb.execute(5)
                }
                -34 -> {
                    // Several opcodes in this method, including -28, -25, -16 and -5, push the
                    // same empty string object result.
                    breadcrumb.input = ""
                    breadcrumb.execute(35)
                }
                -33 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(9)
                    val argument = breadcrumb.intResult
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        // The start index is the key byte ORed with 0x580. A key of 5 gives 0x585,
                        // or 1413, while a negative key sign-extends when converted with toInt, so
                        // the OR leaves it negative.
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        // Negating a Byte yields an Int, and toByte wraps it back: a table byte of
                        // -128 negates to 128 and returns to -128.
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1446, 719, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The raw reflective result, possibly null, is returned as an object; it is
                    // not cast.
                    breadcrumb.input = result
                    breadcrumb.execute(35)
                }
                -32 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(34)
                    val argument = breadcrumb.objectResult
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1446, 719, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        // The parameter type is built with the same key byte, 0x41 OR and length
                        // that parseOpcodes uses for its argument type, so both resolve to the
                        // same class.
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.input = result
                    breadcrumb.execute(35)
                }
                -31 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    val argument = breadcrumb.intResult
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        // Branches -31 and -18 reflect on the same class, start 1387 and length
                        // 703, but decode method names from different starts, 1442 and 1408. Both
                        // calls are static because invoke receives null.
                        decodeBytes(classKey.toShort(), 1387, 703, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1442, methodNameLength, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -30 -> {
                    breadcrumb.operand = 4
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val sequence = breadcrumb.objectResult as CharSequence
                    breadcrumb.execute(9)
                    // Int.toChar keeps only the low 16 bits, so 0x10041 becomes 0x0041.
                    val character = breadcrumb.intResult.toChar()
                    breadcrumb.execute(9)
                    val start = breadcrumb.intResult
                    breadcrumb.execute(9)
                    // TextUtils.indexOf searches between start and the fourth value read, treating
                    // it as an exclusive end, and returns -1 when the character is absent.
                    breadcrumb.operand = TextUtils.indexOf(sequence, character, start, breadcrumb.intResult)
                    breadcrumb.execute(5)
                }
                -29 -> {
                    // This is the only long result in the method. It goes back through longInput
                    // and action 63 rather than the integer channel.
                    breadcrumb.longInput = ViewConfiguration.getZoomControlsTimeout()
                    breadcrumb.execute(63)
                }
                -28 -> {
                    breadcrumb.input = ""
                    breadcrumb.execute(35)
                }
                -27 -> {
                    val result = try {
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        // A fresh object is made through the no-argument constructor of the class
                        // shared with -33 and -32. If that class has no such constructor,
                        // NoSuchMethodException is rethrown.
                        Class.forName(classOut[0] as String)
                            .getDeclaredConstructor()
                            .newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.input = result
                    breadcrumb.execute(35)
                }
                -26 -> {
                    index = 146
                    continue
                }
                -25 -> {
                    breadcrumb.input = ""
                    breadcrumb.execute(35)
                }
                -24 -> {
                    index = 59
                    continue
                }
                -23 -> {
                    index = 56
                    continue
                }
                -22 -> {
                    breadcrumb.execute(61)
                    if (breadcrumb.intResult == 0) {
                        index = 55
                        continue
                    }
                }
                -21 -> {
                    index = 180
                    continue
                }
                -20 -> {
                    index = 170
                    continue
                }
                -19 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(34)
                    val argument = breadcrumb.objectResult
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        // Branches -19 and -11 share this class, start 1332 and length 708, and
                        // both take a parameter of the type shared with parseOpcodes. They differ
                        // in method name (starts 1412 and 1348) and in result: -19 passes back an
                        // object, while -11 casts to Int.
                        decodeBytes(classKey.toShort(), 1332, 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1412, 716, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.input = result
                    breadcrumb.execute(35)
                }
                -18 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    val argument = breadcrumb.intResult
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1387, 703, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1408, methodNameLength, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -17 -> {
                    val value = try {
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1353, 701, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1376, 713, nameOut)
                        // This is a static no-argument call whose Float result goes back through
                        // floatConstant and action 51, the channel this method uses for floats.
                        targetClass.getMethod(nameOut[0] as String).invoke(null) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.floatConstant = value
                    breadcrumb.execute(51)
                }
                -16 -> {
                    breadcrumb.input = ""
                    breadcrumb.execute(35)
                }
                -15 -> {
                    index = 209
                    continue
                }
                -14 -> {
                    index = 211
                    continue
                }
                -13 -> {
                    breadcrumb.execute(37)
                    if (breadcrumb.intResult == 0) {
                        index = 34
                        continue
                    }
                }
                -12 -> {
                    index = 30
                    continue
                }
                -11 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    breadcrumb.execute(34)
                    val argument = breadcrumb.objectResult
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1332, 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1348, 719, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -10 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val receiver = breadcrumb.objectResult
                    val result = try {
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        // The receiver's class is decoded with the same key, start and length as
                        // the parameter type in -32, -19 and -11, and the no-argument method's
                        // result is returned as an object.
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x41).toShort(), stringClassLength, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[120]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), (nameKey.toInt() or 0x522).toShort(), 719, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.input = result
                    breadcrumb.execute(35)
                }
                -9 -> {
                    // Reads the five inputs of decodeChars in order: text, output length,
                    // rotation, reverse flag and character offset. Any non-zero flag value means
                    // reverse.
                    breadcrumb.operand = 5
                    breadcrumb.execute(8)
                    breadcrumb.execute(34)
                    val text = breadcrumb.objectResult as String?
                    breadcrumb.execute(9)
                    val length = breadcrumb.intResult
                    breadcrumb.execute(9)
                    val rotation = breadcrumb.intResult
                    breadcrumb.execute(9)
                    val reverse = breadcrumb.intResult != 0
                    breadcrumb.execute(9)
                    val offset = breadcrumb.intResult
                    val out = arrayOfNulls<Any>(1)
                    // The decoded text comes back as an object result, so the program can build
                    // strings at run time from inline data as well as from the byte table.
                    decodeChars(text, length, rotation, reverse, offset, out)
                    breadcrumb.input = out[0] as String
                    breadcrumb.execute(35)
                }
                -8 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    val first = breadcrumb.intResult
                    breadcrumb.execute(9)
                    val second = breadcrumb.intResult
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        // Both the class start (key OR 0x500) and the method-name start (key OR
                        // 0x521) depend on table bytes. The target is a static method taking two
                        // ints.
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x500).toShort(), 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[14]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), (nameKey.toInt() or 0x521).toShort(), 714, nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.operand = value
                    breadcrumb.execute(5)
                }
                -7 -> {
                    breadcrumb.operand = 2
                    breadcrumb.execute(8)
                    // Action 50 is the float counterpart of action 9. It produces the two floats
                    // passed to the static float method below.
                    breadcrumb.execute(50)
                    val first = breadcrumb.floatResult
                    breadcrumb.execute(50)
                    val second = breadcrumb.floatResult
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1274, 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[44]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1296, 719, nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Float::class.javaPrimitiveType,
                            Float::class.javaPrimitiveType
                        ).invoke(null, *args) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.floatConstant = value
                    breadcrumb.execute(51)
                }
                -6 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    // Process.getThreadPriority takes a thread id and returns its scheduling
                    // priority. It throws if no thread has that id.
                    breadcrumb.operand = Process.getThreadPriority(breadcrumb.intResult)
                    breadcrumb.execute(5)
                }
                -5 -> {
                    breadcrumb.input = ""
                    breadcrumb.execute(35)
                }
                -4 -> {
                    index = 204
                    continue
                }
                -3 -> {
                    index = 206
                    continue
                }
                -2 -> {
                    // If action 37 yields 0, execution jumps to 5; otherwise it advances by one.
                    breadcrumb.execute(37)
                    if (breadcrumb.intResult == 0) {
                        index = 5
                        continue
                    }
                }
                -1 -> {
                    index = 142
                    continue
                }
                else -> {}
            }
            // Reached by every branch that neither returned nor continued, including those that
            // assigned next.
            index = next
        }
    }

    /**
     * Handles contactless card detection. Branch -7 calls onCardDetected on a CardListener value,
     * and branches -3 and -2 can fetch a reader's card listener and a callback's reader. It is the
     * only callback here whose program length depends on dataMarker, and it catches exceptions
     * from two opcode ranges and hands them back to the interpreter.
     */
    override fun findRFCardEx(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        // With dataMarker at 213, as loadData sets it, 213 OR 0x122 is 503, so the program is 725
        // - 503 = 222 bytes. If dataMarker were still 0, the length would be 290 and the program
        // would become 435 bytes.
        val programLength = (dataMarker or 0x122).toShort()
        val programOut = arrayOfNulls<Any>(1)
        // The start index is the key byte ORed with 0x100, so it depends on the table byte at
        // 1468.
        decodeBytes(programKey.toShort(), (programKey.toInt() or 0x100).toShort(), programLength, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            try {
                val opcode = breadcrumb.execute(opcodes[index])
                // index is preset to 16 before dispatch. Branches that assign next are replaced by
                // index = next at the end of the try, but branch -28 continues without setting
                // index when its test fails, so it lands on 16.
                var target = 10
                index = 16
                when (opcode) {
                    -31 -> {
                        index = 63
                        continue
                    }
                    -30 -> {
                        // When action 16 gives a non-zero result, execution jumps to the preset
                        // target 10; zero jumps to 8.
                        breadcrumb.execute(16)
                        if (breadcrumb.intResult != 0) {
                            index = target
                            continue
                        }
                        target = 8
                        index = target
                        continue
                    }
                    -29 -> {
                        index = 58
                        continue
                    }
                    -28 -> {
                        breadcrumb.execute(16)
                        val value = breadcrumb.intResult
                        // The first test adds nothing because value == 1 already implies it. A
                        // result of 1 jumps to 48, and any other value, 0 included, falls back to
                        // the preset 16.
                        if (value != 0 && value == 1) {
                            index = 48
                        }
                        continue
                    }
                    -27 -> {
                        index = 53
                        continue
                    }
                    -26 -> {
                        breadcrumb.execute(16)
                        val value = breadcrumb.intResult
                        // Only a result of exactly 23 reaches target 10. Every other value, 11
                        // included, goes to 8.
                        if (value != 11 && value == 23) {
                            index = target
                            continue
                        }
                        target = 8
                        index = target
                        continue
                    }
                    -25 -> {
                        index = 59
                        continue
                    }
                    -24 -> {
                        index = 61
                        continue
                    }
                    -23 -> {
                        breadcrumb.execute(30)
                        // A zero result from action 30 jumps to 46. Anything else continues with
                        // the following opcode, because next is index + 1 from before this step.
                        index = if (breadcrumb.intResult == 0) 46 else next
                        continue
                    }
                    -22 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(9)
                        // This method writes savedFlag and pushes savedState (-22, -21), and also
                        // writes savedState and pushes savedFlag (-12, -11). Either pairing can
                        // carry a value to a different callback.
                        savedFlag = breadcrumb.intResult
                    }
                    -21 -> {
                        breadcrumb.operand = savedState
                        breadcrumb.execute(5)
                    }
                    -20 -> {
                        index = 64
                        continue
                    }
                    -19 -> {
                        index = 66
                        continue
                    }
                    -18 -> {
                        breadcrumb.execute(37)
                        if (breadcrumb.intResult == 0) {
                            index = 38
                            continue
                        }
                    }
                    -17 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(34)
                        // hashCode on the interpreter's object becomes an integer result. A null
                        // value throws at the not-null assertion.
                        breadcrumb.operand = breadcrumb.objectResult!!.hashCode()
                        breadcrumb.execute(5)
                    }
                    -16 -> {
                        // The interpreter supplies a Throwable through action 12, and it is thrown
                        // here. The catch below handles it like any other failure, so whether the
                        // program resumes depends on which opcode index raised it.
                        breadcrumb.execute(12)
                        throw breadcrumb.objectResult as Throwable
                    }
                    -15 -> {
                        index = 1
                        continue
                    }
                    -14 -> {
                        index = 29
                        continue
                    }
                    -13 -> {
                        breadcrumb.execute(11)
                        if (breadcrumb.intResult == 0) {
                            index = 27
                            continue
                        }
                    }
                    -12 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(9)
                        savedState = breadcrumb.intResult
                    }
                    -11 -> {
                        breadcrumb.operand = savedFlag
                        breadcrumb.execute(5)
                    }
                    -10 -> {
                        index = 18
                        continue
                    }
                    -9 -> return
                    -8 -> {
                        index = 39
                        continue
                    }
                    -7 -> {
                        // Reads one object, the listener, and calls onCardDetected on it. A value
                        // that is not a CardListener throws ClassCastException, which the catch
                        // below routes like any other error.
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(34)
                        (breadcrumb.objectResult as CardListener).onCardDetected()
                    }
                    -6 -> {
                        index = 54
                        continue
                    }
                    -5 -> {
                        index = 56
                        continue
                    }
                    -4 -> {
                        breadcrumb.execute(37)
                        if (breadcrumb.intResult == 0) {
                            index = 7
                            continue
                        }
                    }
                    -3 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(34)
                        // Looks up the card listener held by a SunmiPayReader value and returns it
                        // as an object. This is the kind of value branch -7 expects.
                        breadcrumb.input = SunmiPayReader.cardListenerOf(breadcrumb.objectResult as SunmiPayReader)
                        breadcrumb.execute(35)
                    }
                    -2 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(34)
                        breadcrumb.input = (breadcrumb.objectResult as SunmiPayReaderCheckCardCallback).reader
                        breadcrumb.execute(35)
                    }
                    -1 -> {
                        index = 12
                        continue
                    }
                    else -> {}
                }
            } catch (e: Throwable) {
                // Only errors raised inside the protected opcode ranges are handed back to the interpreter.
                if (next in 33..39) {
                    // next is one past the failing opcode. A throw at index 35, for example, gives
                    // next 36, which lies in 33..39, so execution resumes at handler 28. The
                    // covered opcode indexes are therefore 32 through 38.
                    next = 28
                } else {
                    // A throw at index 50 gives next 51, which lies within 49..53, so it resumes
                    // at 47. A throw at index 40 gives next 41, which lies in neither range, and
                    // the exception leaves the callback unchanged.
                    if (next < 49 || next > 53) {
                        throw e
                    }
                    next = 47
                }
                // The caught exception is handed to the interpreter through action 19 before the
                // jump, so the handler opcodes can inspect or rethrow it.
                breadcrumb.input = e
                breadcrumb.execute(19)
            }
            // After a handled exception this applies the handler target chosen in the catch; after
            // a normal step it applies next.
            index = next
        }
    }

    /**
     * Runs a 53-byte program (725 - 672) from start 277. Conditional branch -7 falls to 18 when
     * action 11 gives 0. The method writes savedState and hands back savedFlag, and it can leave
     * only through opcode -4 or an exception.
     */
    override fun findICCardEx(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 277, 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.execute(opcodes[index])) {
                -9 -> next = 6
                -8 -> next = 19
                -7 -> {
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 18
                    }
                }
                -6 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    savedState = breadcrumb.intResult
                }
                -5 -> {
                    breadcrumb.operand = savedFlag
                    breadcrumb.execute(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 8
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun onError(code: Int, message: String?) {
        // The breadcrumb takes the integer code and the message, which may be null, rather than a
        // Bundle. These arguments are the program's only view of the error.
        val breadcrumb = KernelCrashReportingBreadcrumb(this, code, message)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // Length 676 gives a 49-byte program, shorter than the 53 bytes in the other small
        // callbacks.
        decodeBytes(programKey.toShort(), 229, 676, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.execute(opcodes[index])) {
                -9 -> {
                    // Unlike the matching opcode in the other small callbacks, -9 here jumps
                    // directly. It does not assign next, though both forms reach the same index.
                    index = 5
                    continue
                }
                -8 -> next = 17
                -7 -> {
                    // This method tests with action 30, where the card callbacks use action 11. A
                    // zero result sets next to 16.
                    breadcrumb.execute(30)
                    if (breadcrumb.intResult == 0) {
                        next = 16
                    }
                }
                -6 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    // The pairing is reversed from findICCardEx, findRFCard and findICCard: here
                    // -6 writes savedFlag and -5 hands back savedState.
                    savedFlag = breadcrumb.intResult
                }
                -5 -> {
                    breadcrumb.operand = savedState
                    breadcrumb.execute(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 7
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    /**
     * Receives card information as a string, which may be null, and runs a 53-byte program from
     * start 177. Its jump targets (7, 18, 17 and 9) differ from those of the matching opcodes in
     * findICCardEx and findICCard.
     */
    override fun findRFCard(cardInfo: String?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, cardInfo)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 177, 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.execute(opcodes[index])) {
                -9 -> next = 7
                -8 -> next = 18
                -7 -> {
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    savedState = breadcrumb.intResult
                }
                -5 -> {
                    breadcrumb.operand = savedFlag
                    breadcrumb.execute(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 9
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    /**
     * Handles magnetic-stripe cards with a program whose start and length both come from the table
     * byte at 93. Failures inside one opcode range are handed back to the interpreter, and all
     * others propagate.
     */
    override fun findMagCard(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programStart = table[93].toShort()
        val programOut = arrayOfNulls<Any>(1)
        // The length is the start ANDed with 0x286. A start of 100 gives 100 AND 646 = 4, so the
        // program would be 725 - 4 = 721 bytes.
        decodeBytes(programKey.toShort(), programStart, (programStart.toInt() and 0x286).toShort(), programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            val next = index + 1
            try {
                when (breadcrumb.execute(opcodes[index])) {
                    -12 -> {
                        index = 23
                        continue
                    }
                    -11 -> {
                        // A non-zero result from action 16 jumps to 17, and zero jumps to 6. Both
                        // paths continue, so neither reaches the index = next step.
                        breadcrumb.execute(16)
                        if (breadcrumb.intResult != 0) {
                            index = 17
                            continue
                        }
                        index = 6
                        continue
                    }
                    -10 -> {
                        // The interpreter hands over a Throwable through action 12, and it is
                        // thrown into the catch below. The catch resumes the program only when the
                        // throw happens at a covered index.
                        breadcrumb.execute(12)
                        throw breadcrumb.objectResult as Throwable
                    }
                    -9 -> {
                        index = 24
                        continue
                    }
                    -8 -> {
                        index = 26
                        continue
                    }
                    -7 -> {
                        breadcrumb.execute(11)
                        // A zero result from action 11 jumps to 15; any other value continues with
                        // the following opcode.
                        index = if (breadcrumb.intResult == 0) 15 else next
                        continue
                    }
                    -6 -> {
                        breadcrumb.operand = 1
                        breadcrumb.execute(8)
                        breadcrumb.execute(9)
                        savedState = breadcrumb.intResult
                    }
                    -5 -> {
                        breadcrumb.operand = savedFlag
                        breadcrumb.execute(5)
                    }
                    -4 -> return
                    -3 -> {
                        index = 1
                        continue
                    }
                    -2 -> {
                        index = 8
                        continue
                    }
                    -1 -> {
                        index = 2
                        continue
                    }
                    else -> {}
                }
                // Sits inside the try, so a failing step skips it and the catch supplies the next
                // index instead.
                index = next
            } catch (e: Throwable) {
                // Only errors raised inside the protected opcode range are handed back to the interpreter.
                if (next < 18 || next > 23) {
                    throw e
                }
                breadcrumb.input = e
                // Action 19 receives the exception so the handler at 16 can work with it.
                breadcrumb.execute(19)
                index = 16
            }
        }
    }

    /**
     * Same shape as findICCardEx and findRFCard with its own start, the key byte ORed with 0x34,
     * and its own targets. It writes savedState and hands back savedFlag.
     */
    override fun findICCard(cardInfo: String?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, cardInfo)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), (programKey.toInt() or 0x34).toShort(), 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.execute(opcodes[index])) {
                -9 -> next = 6
                -8 -> next = 18
                -7 -> {
                    breadcrumb.execute(11)
                    if (breadcrumb.intResult == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    breadcrumb.operand = 1
                    breadcrumb.execute(8)
                    breadcrumb.execute(9)
                    savedState = breadcrumb.intResult
                }
                -5 -> {
                    breadcrumb.operand = savedFlag
                    breadcrumb.execute(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 8
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    /**
     * Holds the byte table, the values shared by all callbacks and instances, and the helpers that
     * turn table bytes into program text, opcodes and names for reflective calls. Initializers and
     * the init block run in source order on first use of the companion.
     */
    companion object {
        private var opaqueLeft = 0
        private var opaqueRight = 1
        /**
         * loadData sets this to 213, and findRFCardEx ORs it into its program length, so it must
         * be set before that callback runs.
         */
        private var dataMarker = 0
        /**
         * Read directly by every callback and by parseOpcodes with a not-null assertion. It is
         * filled by loadData during companion initialization.
         */
        private var data: ByteArray? = null

        /**
         * The block comes after the data and dataMarker declarations on purpose. If it ran before
         * them, their initializers (null and 0) would run afterwards and erase what loadData
         * stored.
         */
        init {
            loadData()
        }

        /**
         * These fields are shared by every instance and every callback, with no synchronization in
         * the code here. A value written by one callback is what another callback's push branch
         * later hands back.
         */
        private var savedState = 0
        private var savedFlag = 1
        /**
         * Used only as the key that decodeChars passes to KernelBuildConfig.mixChar for each
         * character.
         */
        private var charKey = 812701271

        // Shifts, rotates and optionally reverses the characters of an encoded string.
        private fun decodeChars(
            text: String?,
            length: Int,
            rotation: Int,
            reverse: Boolean,
            offset: Int,
            out: Array<Any?>
        ) {
            // Text that is null stays null. A null text with length 0 yields an empty string, but
            // any positive length fails at the not-null access inside the loop.
            var source: Any? = text
            if (text != null) {
                val counter = opaqueRight + 99
                opaqueLeft = counter % 128
                source = text.toCharArray()
            }
            val chars = source as CharArray?
            val state = InternalReadernfcCommunicationRunner1()
            // The output is always exactly length characters, whatever the input's length. Text
            // shorter than length throws ArrayIndexOutOfBoundsException.
            var result = CharArray(length)
            state.position = 0
            // The loop ends only once the advance call has moved state.position up to length; this
            // method never increments it directly.
            while (state.position < length) {
                val counter = opaqueRight + 65
                opaqueLeft = counter % 128
                state.currentChar = chars!![state.position].code
                // The offset is added to the code point before mixing, and toChar keeps the low 16
                // bits. A code of 65 with offset 3 gives 68 before mixChar runs.
                result[state.position] = (state.currentChar + offset).toChar()
                val position = state.position
                result[position] = KernelBuildConfig.Companion.mixChar(result[position], charKey)
                KernelError.UnSupportedTransactionTypeError.advance(state, state)
            }
            // Rotation happens after every character has been shifted and mixed, and before any
            // reversal, so the order of these three steps decides the result.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // This is a left rotation. With length 5 and rotation 2, the input abcde becomes
                // cdeab. A rotation greater than length makes arraycopy throw.
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                val counter = opaqueRight + 123
                opaqueLeft = counter % 128
            }
            // Reversal works on the rotated array, so the cdeab from the rotation example ends up
            // as baedc.
            if (reverse) {
                val counter = opaqueRight + 85
                opaqueLeft = counter % 128
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    reversed[state.position] = result[length - state.position - 1]
                    KernelError.UnSupportedTransactionTypeError.advance(state, state)
                    val nextCounter = opaqueLeft + 9
                    opaqueRight = nextCounter % 128
                }
                result = reversed
            }
            // The result goes out through the single-element array, the same way decodeBytes
            // returns its string.
            out[0] = String(result)
        }

        // Builds a string from the embedded table, one running byte at a time.
        private fun decodeBytes(seed: Short, start: Short, length: Short, out: Array<Any?>) {
            // The first output byte is 118 minus seed. Each later byte is the previous value minus
            // the next table byte minus 3, computed in Int and cut to a byte when stored.
            var value = 118 - seed
            val table = data
            // Table reading begins one place after this, at start + 5, because index is
            // incremented before each lookup.
            var index = start + 4
            // The output holds 725 - length bytes. Length 720 gives 5 bytes, and length 724 gives
            // 1 byte, which is returned before any table byte is read.
            val bytes = ByteArray(725 - length)
            // The position of the final byte. Writing it ends the loop, so the loop body runs
            // exactly 725 - length times.
            val last = 724 - length
            var position: Int
            if (table == null) {
                position = 0
                value = index + -last - 3
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the string's length
                    // equals the number of bytes, and a negative byte becomes a character from 128
                    // to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Advances index and position together. The table byte is sign-extended when read,
                // so a table value of -5 raises the running value by 2, because 5 - 3 = 2.
                index++
                position++
                value = value + -table!![index] - 3
            }
        }

        // Splits the decoded program on its separator and parses every part as an opcode.
        private fun parseOpcodes(program: String): IntArray {
            // The table must already be loaded; this runs for every callback invocation, before
            // any opcode executes.
            val table = data!!
            val separatorKey: Byte = 74
            val separatorOut = arrayOfNulls<Any>(1)
            // Length 724 produces a one-byte separator whose value depends only on the key, since
            // that path never reads the table.
            decodeBytes(separatorKey.toShort(), (separatorKey + 3).toShort(), 724, separatorOut)
            val separator = separatorOut[0] as String
            val stringClassLength: Short = 709
            // The split method is found by reflection on the class decoded from key byte 113 with
            // the 0x41 start, and is called on the program with the separator. Its result must be
            // an array, or the cast fails.
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val classKey = table[113]
                val classOut = arrayOfNulls<Any>(1)
                decodeBytes(classKey.toShort(), (classKey.toInt() or 0x41).toShort(), stringClassLength, classOut)
                val stringClass = Class.forName(classOut[0] as String)
                val splitKey = table[8]
                val splitOut = arrayOfNulls<Any>(1)
                decodeBytes(splitKey.toShort(), 92, 720, splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val typeKey = table[113]
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                splitTypes[0] = Class.forName(typeOut[0] as String)
                // The parameter type is decoded again with the same key, start and length as the
                // receiver class, so the method is looked up with a parameter of that class.
                stringClass.getMethod(splitName, *splitTypes).invoke(program, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so the underlying failure, rather than the
                // reflection wrapper, reaches the callback that asked for its opcodes.
                throw e.cause ?: e
            }
            // The result has one opcode per split element, in the same order. The callbacks index
            // it from 0 and rely on jump targets within its bounds.
            val opcodes = IntArray(parts.size)
            var position = 0
            while (position < parts.size) {
                val part = parts[position]
                // Every element goes through the same two reflective steps and rebuilds its class
                // and method names from the table on each pass: a static one-argument method
                // converts the part, and a no-argument method on the result yields the Int.
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val integerKey = table[113]
                    val integerStart: Short = 96
                    val integerLength: Short = 708
                    val integerOut = arrayOfNulls<Any>(1)
                    decodeBytes(integerKey.toShort(), integerStart, integerLength, integerOut)
                    val integerClass = Class.forName(integerOut[0] as String)
                    val parseKey = table[97]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(parseKey.toShort(), (parseKey.toInt() or 0x70).toShort(), 718, parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val argumentKey = table[113]
                    val argumentOut = arrayOfNulls<Any>(1)
                    decodeBytes(argumentKey.toShort(), (argumentKey.toInt() or 0x41).toShort(), stringClassLength, argumentOut)
                    parseTypes[0] = Class.forName(argumentOut[0] as String)
                    // A part that the static method cannot convert throws. The catch below unwraps
                    // that exception, and the callback that is building its program fails before
                    // running anything.
                    val parsed = integerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val boxKey = table[113]
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeBytes(boxKey.toShort(), integerStart, integerLength, boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val unboxKey = table[120]
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeBytes(unboxKey.toShort(), 118, 717, unboxOut)
                    // The box class is decoded with exactly the same key, start and length as
                    // integerClass, so the no-argument method is looked up on the class that
                    // produced the parsed value.
                    boxClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[position] = value
                position++
            }
            // Nothing is cached, so each callback invocation splits and parses its program again.
            return opcodes
        }

        /**
         * JvmStatic exposes this as a real static method on the companion's outer class, in
         * addition to the companion instance method. The companion init block calls it once.
         */
        @JvmStatic
        internal fun loadData() {
            // The table is 1650 bytes. The highest fixed index the callbacks read is 1468, and
            // decodeBytes reads further entries from its start offsets.
            val bytes = ByteArray(1650)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 1650)
            // Publishing the array into data is what lets decodeBytes read entries. Until then, a
            // call that needs table bytes fails at its not-null access.
            data = bytes
            // Set at the same time as the table, because findRFCardEx derives its program length
            // from this value.
            dataMarker = 213
        }
    }
}
