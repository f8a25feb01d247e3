/*
 * Holds the settings for one card read and turns them into a ReadCardParams through build().
 * readerJobCallBack and pinPosition just assign a field. Every other public method decodes a
 * program string, turns its parts into an int array through reflective calls, and steps through
 * that array on an interpreter object. The host loop reacts to negative results from that object
 * by jumping, reading or writing a builder field, making a reflective call, throwing or returning.
 * The tables, the int fields used as registers and the two decryptors live in the companion, so
 * all builders and all threads share them, and each method dereferences its table with !! before
 * doing anything else.
 */
package io.weldaria.softpos.library

import android.app.Activity
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import protection.strings.cipher.runtime.reflection.MethodResolver
import protection.strings.cipher.BlockCipherState
import protection.strings.cipher.StringCipherState

import java.lang.reflect.Method

class ReadCardParamsBuilder {
    /**
     * Written by the -5 arm of profileId's program and read by build's -2 arm. Null until
     * profileId has run, and build hands that null to its program unchanged.
     */
    private var _profileId: String? = null
    /**
     * The only field here that is assigned directly by its setter. build's -48 arm reads it, and
     * the non-null cast in the -57 arm rejects a null that reaches the callback slot.
     */
    private var _readerJobCallBack: ReaderJobCallBack? = null
    /**
     * Written by the -4 arm of amount's program as a boxed Long, and read by build's -20 arm as an
     * object, so a missing amount reaches the program as null.
     */
    private var _amount: Long? = null
    /**
     * Written by the -4 arm of otherAmount's program and read by build's -28 arm. Like _amount it
     * is kept as a nullable boxed Long, not as a primitive.
     */
    private var _otherAmount: Long? = null
    /**
     * Written by the -4 arm of currencyNumericCode's program, which accepts an Int or null, and
     * read by build's -54 arm as an object.
     */
    private var _currencyNumericCode: Int? = null
    /**
     * Written by the -4 arm of currencyDefaultFractionDigits' program and read by build's -34 arm.
     * Null until that setter has completed.
     */
    private var _currencyDefaultFractionDigits: Int? = null
    /**
     * Written by the -5 arm of activity's program and read by build's -42 arm. build's -57 arm
     * casts the activity slot to non-null Activity, so a null there fails at construction time.
     */
    private var _activity: Activity? = null
    /**
     * Written by the -5 arm of transactionType's program and read by build's -13 arm. The
     * constructor slot in build's -57 arm is cast to non-null TransactionType.
     */
    private var _type: TransactionType? = null
    /**
     * The one non-nullable setting. It starts at 80, pinPosition overwrites it without checks, and
     * build's -55 arm delivers it as a primitive int rather than as an object.
     */
    private var _pinPosition: Int = 80
    /**
     * Written by the -3 arm of scheme's program and read by build's -56 arm. The constructor slot
     * in build's -57 arm accepts null here, since that cast is to PaymentCardScheme?.
     */
    private var _scheme: PaymentCardScheme? = null
    /**
     * Decodes the opcode program and runs it on a [StackMachine]. A failure in the
     * opcodes 164..170 is pushed onto the machine and handled from opcode 161.
     */
    fun build(): ReadCardParams {
        // The machine gets this builder. Each getter arm below pops an object, casts it to
        // ReadCardParamsBuilder and reads one private field from it, so a program that pops
        // something else at such a point fails with ClassCastException.
        val machine = StackMachine(this)
        // lookupTable is a companion field that every instance shares. If it is still null, !!
        // throws NullPointerException before any decoding starts. Each loop pass and each
        // reflective arm reads the field again with !! instead of reusing this local.
        val table = lookupTable!!
        val programKey = table[8]
        val programOut = arrayOfNulls<Any>(1)
        // Decodes the program text. With length 660 and skip 880, buildDecodedString writes 661
        // bytes. The first byte is the start key plus 44, and each later byte adds the next delta,
        // taken in turn from lookupTable[1486] through lookupTable[2145].
        buildDecodedString(programKey.toShort(), 660, 880, programOut)
        val programText = programOut[0] as String
        val argumentKey = table[72]
        val argumentOut = arrayOfNulls<Any>(1)
        // Decodes the second argument of the call that turns the program text into parts. activity
        // and scheme decode it with the same expression on lookupTable[72], so for an unchanged
        // table all three methods get the same string.
        buildDecodedString(
            argumentKey.toShort(),
            argumentKey.toInt(),
            (argumentKey.toInt() or 0x88e).toShort(),
            argumentOut
        )
        val programArgument = argumentOut[0] as String
        // Skip value used whenever a class name is decoded from table[180] and table[270].
        // buildDecodedString then reads its first delta at lookupTable[2366 - 2190], which is
        // lookupTable[176].
        val argTypeKey: Short = 2190

        // Splits the program text into its parts through reflection.
        val parts = try {
            val args = arrayOf<Any?>(programArgument)
            val classOut = arrayOfNulls<Any>(1)
            buildDecodedString(table[180].toShort(), table[270].toInt(), argTypeKey, classOut)
            // Class.forName loads the class named by the decoded text. A wrong table gives
            // ClassNotFoundException, which has no cause, so the catch below rethrows it as it is.
            val ownerClass = Class.forName(classOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            // The method name uses table[2335] as start key and table[4] both as length and, OR-ed
            // with 0x87b (2171), as skip. For a non-negative seed the skip therefore stays at 2171
            // or above, so the deltas start at lookupTable[195] or earlier.
            buildDecodedString(table[2335].toShort(), nameSeed.toInt(), (nameSeed.toInt() or 0x87b).toShort(), nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            buildDecodedString(table[180].toShort(), table[270].toInt(), argTypeKey, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // The decoded method is invoked on the program text itself with one argument, and its
            // result is cast to Array<Any?>. A result that is not an array fails the cast inside
            // the try.
            ownerClass.getMethod(methodName, *paramTypes).invoke(programText, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Reflection wraps an exception raised by the called method in
            // InvocationTargetException, and rethrowing the cause surfaces the original exception.
            // Lookup failures such as ClassNotFoundException or NoSuchMethodException normally
            // carry no cause and propagate as they are.
            throw e.cause ?: e
        }

        // Converts every part into an integer opcode.
        val opcodes = IntArray(parts.size)
        // One opcode is produced per part, in the same order. pc indexes this array directly, so
        // part order is execution order, and every part is converted before the first opcode runs.
        for (i in parts.indices) {
            val part = parts[i]
            // Each part is converted in two reflective steps. A static method, whose name is
            // decoded with skip 2155, is called with the part. Then a no-argument method, whose
            // name is decoded with skip 2149, is called on the result and must return Int.
            opcodes[i] = try {
                val args = arrayOf(part)
                val partTable = lookupTable!!
                val numberSeed = partTable[252].toShort()
                val numberClassOut = arrayOfNulls<Any>(1)
                buildDecodedString(
                    partTable[180].toShort(),
                    numberSeed.toInt(),
                    (numberSeed.toInt() or 0x86b).toShort(),
                    numberClassOut
                )
                val numberClass = Class.forName(numberClassOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                // (decodeKey - 2).toByte() wraps into the byte range before widening to Short. A
                // decodeKey of 1 gives start key -1, and a decodeKey of 130 gives 128, which wraps
                // to -128.
                buildDecodedString((decodeKey - 2).toByte().toShort(), partTable[6].toInt(), 2155, parseOut)
                val parseMethodName = parseOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any>(1)
                buildDecodedString(partTable[180].toShort(), partTable[270].toInt(), argTypeKey, parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                // invoke with a null receiver requires the resolved method to be static. The part
                // is its single argument, and the returned object is kept only long enough to ask
                // it for an Int.
                val parsed = numberClass.getMethod(parseMethodName, *parseTypes).invoke(null, *args)
                val valueSeed = partTable[252].toShort()
                val valueClassOut = arrayOfNulls<Any>(1)
                buildDecodedString(
                    partTable[180].toShort(),
                    valueSeed.toInt(),
                    (valueSeed.toInt() or 0x86b).toShort(),
                    valueClassOut
                )
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                // The Int-returning method's name is decoded with skip 2149, so its deltas start
                // at lookupTable[217]. The -41 arm decodes its method name with exactly the same
                // arguments, so it calls the same name on the object it pops.
                buildDecodedString((partTable[180] - 1).toByte().toShort(), partTable[19].toInt(), 2149, valueOut)
                // The result is cast to Int. A null or non-Int value throws inside the try and is
                // rethrown as itself, because cast failures carry no cause.
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // pc is the index into opcodes. It starts at the first element and changes only through
        // the value of the when or through the exception handler at the bottom of the loop.
        var pc = 0
        while (true) {
            // next is computed before the opcode runs, so the handler's range test sees the index
            // after the failing opcode: a failure at pc 164 gives next 165, and a failure at pc
            // 171 gives 172, which is outside the range.
            val next = pc + 1
            try {
                // execute runs one opcode. A negative result asks the host for one of the actions
                // below; any other result falls to the else arm and continues at next. Arms whose
                // value is only a number are unconditional jumps to that index.
                pc = when (machine.execute(opcodes[pc])) {
                    -73 -> 187
                    -72 -> {
                        // Opcode 26 is run for its effect, and the host then tests poppedInt: a
                        // nonzero value continues at 72 and zero continues at 171.
                        machine.execute(26)
                        if (machine.poppedInt != 0) 72 else 171
                    }
                    -71 -> 182
                    -70 -> {
                        // Given the test below, a popped value of exactly 1 jumps to 162, and
                        // every other value, 0 and 2 included, goes back to index 1.
                        machine.execute(26)
                        val flag = machine.poppedInt
                        if (flag != 0 && flag == 1) 162 else 1
                    }
                    -69 -> 70
                    -68 -> 181
                    -67 -> {
                        // A zero from opcode 22 jumps to 180, and any other value falls through to
                        // the next opcode. The -62 arm runs the same test with target 160.
                        machine.execute(22)
                        if (machine.poppedInt == 0) 180 else next
                    }
                    -66 -> {
                        // Opcode 69 decides this branch and those in arms -49, -43, -35, -21, -14
                        // and -3. A zero poppedInt jumps (to 170 here), and a nonzero one
                        // continues in sequence. Arm -29 tests the same way after opcode 81.
                        machine.execute(69)
                        if (machine.poppedInt == 0) 170 else next
                    }
                    -65 -> {
                        // The 1 written before execute(3) equals the number of values the arm then
                        // takes: here one object, whose hashCode goes back as an int through
                        // intRegister and opcode 13. A null object makes !! throw
                        // NullPointerException.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.intRegister = machine.poppedObject!!.hashCode()
                        machine.execute(13)
                        next
                    }
                    -64 -> 183
                    -63 -> 185
                    -62 -> {
                        machine.execute(22)
                        if (machine.poppedInt == 0) 160 else next
                    }
                    -61 -> {
                        // Stores one int taken from the program in the companion field savedValue.
                        // Every builder and thread shares that field, and the value stays there
                        // after build returns.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(16)
                        savedValue = machine.poppedInt
                        next
                    }
                    -60 -> {
                        // Delivers the companion field resultCode as an int. Every write to
                        // intRegister that hands a value to the program is followed by opcode 13,
                        // just as objectRegister is followed by opcode 1.
                        machine.intRegister = resultCode
                        machine.execute(13)
                        next
                    }
                    -59 -> 153
                    -58 -> {
                        // This is build's only return. Opcode 11 leaves the result in
                        // poppedObject, which must be a non-null ReadCardParams, or the cast
                        // throws.
                        machine.execute(11)
                        return machine.poppedObject as ReadCardParams
                    }
                    -57 -> {
                        // Ten values are taken in a fixed order and passed to the ReadCardParams
                        // constructor in that same order. Each execute(4) is followed by a read of
                        // poppedObject, each execute(44) by poppedLong and each execute(16) by
                        // poppedInt. Reordering either list shifts every later argument.
                        machine.intRegister = 10
                        machine.execute(3)
                        machine.execute(4)
                        // text, transactionType, activity and callBack use non-null casts, so a
                        // null popped at any of those positions throws NullPointerException before
                        // the constructor runs. boxedInt and scheme accept null.
                        val text = machine.poppedObject as String
                        machine.execute(4)
                        val transactionType = machine.poppedObject as TransactionType
                        machine.execute(44)
                        val firstLong = machine.poppedLong
                        machine.execute(44)
                        val secondLong = machine.poppedLong
                        machine.execute(4)
                        val boxedInt = machine.poppedObject as Int?
                        machine.execute(16)
                        val firstInt = machine.poppedInt
                        machine.execute(4)
                        val scheme = machine.poppedObject as PaymentCardScheme?
                        machine.execute(4)
                        val activity = machine.poppedObject as Activity
                        machine.execute(16)
                        val secondInt = machine.poppedInt
                        machine.execute(4)
                        val callBack = machine.poppedObject as ReaderJobCallBack
                        // The new ReadCardParams is placed in objectRegister, and opcode 1 hands
                        // it to the program. Nothing is returned here; the arm continues at next
                        // like any other.
                        machine.objectRegister = ReadCardParams(
                            text,
                            transactionType, firstLong, secondLong,
                            boxedInt, firstInt, scheme,
                            activity, secondInt,
                            callBack
                        )
                        machine.execute(1)
                        next
                    }
                    -56 -> {
                        // Getter arms -56, -54, -48, -42, -34, -28, -20, -13 and -2 share this
                        // shape: take one object, cast it to ReadCardParamsBuilder, read one
                        // private field and hand it back through objectRegister and opcode 1.
                        // Nullable fields are passed on as they are.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._scheme
                        machine.execute(1)
                        next
                    }
                    -55 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // _pinPosition is the only field delivered as a primitive through
                        // intRegister and opcode 13, because it is a non-null Int that defaults to
                        // 80 instead of a nullable object.
                        machine.intRegister = (machine.poppedObject as ReadCardParamsBuilder)._pinPosition
                        machine.execute(13)
                        next
                    }
                    -54 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._currencyNumericCode
                        machine.execute(1)
                        next
                    }
                    -53 -> {
                        // Calls a static no-argument method that must return Int. Its class name
                        // is decoded with start key 53, the negated table[257] as length and
                        // decodeKey OR 0x90 as skip. The -7 arm decodes the same class the same
                        // way but takes the method name from table[2187].
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, -callTable[257], (decodeKey or 0x90).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[234].toShort(),
                                callTable[2156].toInt(),
                                callTable[72].toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -52 -> {
                        // Arms -52, -46, -24, -18, -17 and -6 all hand the program an empty string
                        // through objectRegister and opcode 1. Nothing is read from the builder in
                        // any of them.
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -51 -> 134
                    -50 -> 123
                    -49 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 122 else next
                    }
                    -48 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._readerJobCallBack
                        machine.execute(1)
                        next
                    }
                    -47 -> {
                        // Takes an object and then an int. The int is narrowed with toChar, which
                        // keeps only its low 16 bits, so 65601 becomes 65 and 65 stays 65.
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.execute(16)
                        val ch = machine.poppedInt.toChar()
                        machine.intRegister = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = ch
                            args[0] = target
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            // The static target is found by its parameter types: the decoded class
                            // and primitive char. The -19 arm decodes the same class and name but
                            // asks for three parameters, so the two arms reach different overloads
                            // of one name.
                            buildDecodedString(53, callTable[177].toInt(), 136, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[6].toInt(), 115, nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val typeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (decodeKey or 0x21).toShort(),
                                typeOut
                            )
                            paramTypes[0] = Class.forName(typeOut[0] as String)
                            // Char::class.javaPrimitiveType is the primitive char type, so
                            // getMethod matches only a char parameter and not java.lang.Character.
                            // The boxed Char in args is unboxed by invoke.
                            paramTypes[1] = Char::class.javaPrimitiveType
                            owner.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -46 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -45 -> 116
                    -44 -> 103
                    -43 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 102 else next
                    }
                    -42 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._activity
                        machine.execute(1)
                        next
                    }
                    -41 -> {
                        // Calls a no-argument method on the popped object and hands back its Int.
                        // The owner class is decoded with skip typeSeed - 1, one less than its
                        // start key. A null target makes invoke throw NullPointerException when
                        // the method is an instance method.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val typeSeed = callTable[180]
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(typeSeed.toShort(), callTable[270].toInt(), (typeSeed - 1).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[19].toInt(), 2149, nameOut)
                            owner.getMethod(nameOut[0] as String).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -40 -> {
                        // Takes an IntArray and an int and passes them to decryptBlocks. The int
                        // becomes the number of characters kept, so it must lie between 0 and
                        // twice the array length, or building the String throws.
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        val blocks = machine.poppedObject as IntArray
                        machine.execute(16)
                        val key = machine.poppedInt
                        val out = arrayOfNulls<Any>(1)
                        decryptBlocks(blocks, key, out)
                        machine.objectRegister = out[0] as String?
                        machine.execute(1)
                        next
                    }
                    -39 -> {
                        // Takes one int and two floats, in that order, and calls a static (int,
                        // float, float) method. Its Float result goes back through floatRegister
                        // and opcode 75.
                        machine.intRegister = 3
                        machine.execute(3)
                        machine.execute(16)
                        val count = machine.poppedInt
                        machine.execute(74)
                        val firstFloat = machine.poppedFloat
                        machine.execute(74)
                        val secondFloat = machine.poppedFloat
                        machine.floatRegister = try {
                            val args = arrayOfNulls<Any>(3)
                            args[2] = secondFloat
                            args[1] = firstFloat
                            args[0] = count
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, -callTable[215], callTable[2242].toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameSeed = callTable[252].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(55, nameSeed.toInt(), nameSeed, nameOut)
                            // getMethod is given primitive types, so the lookup matches only int
                            // and float parameters. args holds boxed values, which invoke unboxes
                            // to match.
                            owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *args) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(75)
                        next
                    }
                    -38 -> {
                        // Hands the program a new zero-length IntArray each time this arm runs.
                        // Passed to decryptBlocks, such an array gives an empty result, and then
                        // only a count of 0 is accepted.
                        machine.objectRegister = IntArray(0)
                        machine.execute(1)
                        next
                    }
                    -37 -> 94
                    -36 -> 81
                    -35 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 80 else next
                    }
                    -34 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister =
                            (machine.poppedObject as ReadCardParamsBuilder)._currencyDefaultFractionDigits
                        machine.execute(1)
                        next
                    }
                    -33 -> 74
                    -32 -> 150
                    -31 -> 188
                    -30 -> 190
                    -29 -> {
                        machine.execute(81)
                        if (machine.poppedInt == 0) 69 else next
                    }
                    -28 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._otherAmount
                        machine.execute(1)
                        next
                    }
                    -27 -> {
                        // Calls a no-argument method on the popped object and hands back its Long
                        // through longRegister and opcode 79. The method name is decoded from the
                        // negated table[229], table[24] and the negated table[2299].
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.longRegister = try {
                            val callTable = lookupTable!!
                            val typeSeed = callTable[180]
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(typeSeed.toShort(), callTable[270].toInt(), (typeSeed - 1).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                (-callTable[229]).toByte().toShort(),
                                callTable[24].toInt(),
                                (-callTable[2299]).toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(target) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // In this method opcode 79 follows a long result, 75 a float result, 13 an
                        // int result and 1 an object result. New arms have to keep that pairing
                        // with the register they write.
                        machine.execute(79)
                        next
                    }
                    -26 -> {
                        // Takes one object and hands the same reference straight back through
                        // objectRegister and opcode 1, without casting it.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = machine.poppedObject
                        machine.execute(1)
                        next
                    }
                    -25 -> {
                        // Takes two floats and calls a static (float, float) method. Its class
                        // name uses the negated table[215] as length and that value shifted left
                        // by two as skip, so a length of 20 gives skip 80 and deltas from
                        // lookupTable[2286].
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(74)
                        val firstFloat = machine.poppedFloat
                        machine.execute(74)
                        val secondFloat = machine.poppedFloat
                        machine.floatRegister = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = secondFloat
                            args[0] = firstFloat
                            val callTable = lookupTable!!
                            val classSeed = (-callTable[215]).toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, classSeed.toInt(), (classSeed.toInt() shl 2).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((-callTable[229]).toByte().toShort(), callTable[9].toInt(), 66, nameOut)
                            owner.getMethod(
                                nameOut[0] as String,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *args) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(75)
                        next
                    }
                    -24 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -23 -> 62
                    -22 -> 47
                    -21 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 46 else next
                    }
                    -20 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._amount
                        machine.execute(1)
                        next
                    }
                    -19 -> {
                        // Takes two objects and an int and calls a static method with parameters
                        // (decoded class, decoded class, int). Both class names are decoded with
                        // identical arguments, so the two object parameters have the same type.
                        machine.intRegister = 3
                        machine.execute(3)
                        machine.execute(4)
                        val first = machine.poppedObject
                        machine.execute(4)
                        val second = machine.poppedObject
                        machine.execute(16)
                        val count = machine.poppedInt
                        machine.intRegister = try {
                            val args = arrayOfNulls<Any>(3)
                            args[2] = count
                            args[1] = second
                            args[0] = first
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, callTable[177].toInt(), 136, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[6].toInt(), 115, nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(3)
                            val key = decodeKey
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (key or 0x21).toShort(),
                                firstTypeOut
                            )
                            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (key or 0x21).toShort(),
                                secondTypeOut
                            )
                            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
                            paramTypes[2] = Int::class.javaPrimitiveType
                            owner.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -18 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -17 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -16 -> 40
                    -15 -> 26
                    -14 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 25 else next
                    }
                    -13 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._type
                        machine.execute(1)
                        next
                    }
                    -12 -> {
                        // Throws whatever opcode 11 left in poppedObject, and a null or
                        // non-Throwable there fails the cast instead. The throw is still inside
                        // the try, so at pc 164..170 it goes to the handler below like any other
                        // failure.
                        machine.execute(11)
                        throw machine.poppedObject as Throwable
                    }
                    -11 -> {
                        // Creates an object through a declared one-parameter constructor. The
                        // parameter type is decoded with the same arguments as the class used for
                        // the splitting call, and the popped object is the only argument. Any
                        // failure inside the constructor is unwrapped to its cause.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.objectRegister = try {
                            val args = arrayOf(target)
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[603].toInt(), 166, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val typeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), argTypeKey, typeOut)
                            paramTypes[0] = Class.forName(typeOut[0] as String)
                            owner.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(1)
                        next
                    }
                    -10 -> {
                        // Replaces the popped object with its toString result. A null object
                        // throws NullPointerException through !!.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = machine.poppedObject!!.toString()
                        machine.execute(1)
                        next
                    }
                    -9 -> {
                        // Calls a no-argument method on the popped object. The owner class is
                        // decoded exactly like the splitting class, and the result, of any type or
                        // null, is handed back as an object.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.objectRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), argTypeKey, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[9].toInt(), 171, nameOut)
                            owner.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(1)
                        next
                    }
                    -8 -> {
                        // Takes an encoded string and an int offset and passes them to
                        // decryptChars. The decrypted text, or null, is handed back as an object.
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        val encoded = machine.poppedObject as String
                        machine.execute(16)
                        val key = machine.poppedInt
                        val out = arrayOfNulls<Any>(1)
                        decryptChars(encoded, key, out)
                        machine.objectRegister = out[0] as String?
                        machine.execute(1)
                        next
                    }
                    -7 -> {
                        // Uses the same static owner class as the -53 arm, but the name is decoded
                        // with table[2187] as length and that value OR 0xab as skip. The Int
                        // result is delivered like any other int.
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, -callTable[257], (decodeKey or 0x90).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameSeed = callTable[2187].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[234].toShort(),
                                nameSeed.toInt(),
                                (nameSeed.toInt() or 0xab).toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -6 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -5 -> 19
                    -4 -> 7
                    -3 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 6 else next
                    }
                    -2 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._profileId
                        machine.execute(1)
                        next
                    }
                    -1 -> 147
                    else -> next
                }
            } catch (e: Throwable) {
                // Host-side failures in an arm, such as reflective calls and casts, are treated
                // the same as failures inside execute. Outside the range they leave build as the
                // original throwable, not wrapped.
                if (next < 165 || next > 171) {
                    throw e
                }
                // The throwable goes into objectRegister, and opcode 29 delivers it to the
                // program. Execution then resumes at index 161, so nothing after the failing
                // opcode runs unless the program jumps back to it.
                machine.objectRegister = e
                machine.execute(29)
                pc = 161
            }
        }
    }

    /**
     * Sets the callback for read card events.
     *
     * @param readerJobCallBack Callback for read card events
     * @return Builder instance for chaining
     */
    fun readerJobCallBack(readerJobCallBack: ReaderJobCallBack): ReadCardParamsBuilder {
        // Stores the caller's reference without validation. build's -48 arm reads it later, so a
        // callback set after build has run has no effect on params that were already built.
        this._readerJobCallBack = readerJobCallBack
        return this
    }

    /**
     * Sets the PIN entry position.
     *
     * Default value: 80
     *
     * @param pinPosition Position value
     * @return Builder instance for chaining
     */
    fun pinPosition(pinPosition: Int): ReadCardParamsBuilder {
        // Any Int is accepted without a range check, negative values included. build passes the
        // value on unchanged through its -55 arm as a primitive int.
        this._pinPosition = pinPosition
        return this
    }
    /**
     * Stores the activity on the builder. The work is done by an operation list that is
     * read through reflection and then run on an interpreter frame.
     */
    fun activity(activity: Activity?): ReadCardParamsBuilder {
        try {
            // result(this, activity) is given this builder and the new value before any decoding
            // runs. Every executeOpcode call below goes to what it returns.
            val id = result(this, activity)
            val table = lookupTable!!
            val targetKey = table[8]
            val targetOut = arrayOfNulls<Any>(1)
            // Program text: length 114 and skip 1222 give 115 bytes from deltas
            // lookupTable[1144..1257]. That range starts right after the one scheme reads with
            // length 116 and skip 1338, which is 1028..1143.
            buildDecodedString(targetKey.toShort(), 114, 1222, targetOut)
            val target = targetOut[0] as String
            val argumentKey = table[72]
            val argumentOffset = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentOffset.toInt(), (argumentOffset.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            // failure holds the first exception raised by the splitting call, by the conversion of
            // an entry, or by the -3 arm. All three paths leave the run block and reach the
            // rethrow after it, while the program's normal exit returns from inside the loop.
            var failure: Throwable? = null
            run block@{
                val sharedLength: Short
                val entries: Array<*>
                // A failure here skips the whole program. return@block leaves only the run block,
                // so control reaches the rethrow of failure that follows it.
                try {
                    val callArgs = arrayOf<Any?>(argument)
                    val classKey = table[180]
                    val classOffset = table[270].toShort()
                    sharedLength = 2190
                    val classOut = arrayOfNulls<Any>(1)
                    buildDecodedString(classKey.toShort(), classOffset.toInt(), sharedLength, classOut)
                    val type = Class.forName(classOut[0] as String)
                    val methodKey = table[2335]
                    val methodOffset = table[4].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    buildDecodedString(methodKey.toShort(), methodOffset.toInt(), (methodOffset.toInt() or 0x87b).toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = table[180]
                    val paramOffset = table[270].toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    entries = type.getMethod(methodName, *paramTypes).invoke(target, *callArgs) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    return@block
                }
                // opcodes is filled one entry per pass of the labelled loop. Once i reaches
                // entries.size, that same pass starts executing, so every entry is converted
                // before the first opcode runs.
                val opcodes = IntArray(entries.size)
                var i = 0
                loop@ while (true) {
                    if (i < entries.size) {
                        val entry = entries[i]
                        val intValue: Int
                        try {
                            val callArgs = arrayOf<Any?>(entry)
                            val currentTable = lookupTable!!
                            val classKey = currentTable[180]
                            val classOffset = currentTable[252].toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(classKey.toShort(), classOffset.toInt(), (classOffset.toInt() or 0x86b).toShort(), classOut)
                            val type = Class.forName(classOut[0] as String)
                            // (keyOffset - 2).toByte() is the start key of the conversion method's
                            // name. The wrap matters once keyOffset - 2 passes 127: a keyOffset of
                            // 132 gives 130, which becomes -126.
                            val methodKey = (keyOffset - 2).toByte()
                            val methodOffset = currentTable[6].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            buildDecodedString(methodKey.toShort(), methodOffset.toInt(), 2155, methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramKey = currentTable[180]
                            val paramOffset = currentTable[270].toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val converted = type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                            val valueClassKey = currentTable[180]
                            val valueClassOffset = currentTable[252].toShort()
                            val valueClassOut = arrayOfNulls<Any>(1)
                            buildDecodedString(valueClassKey.toShort(), valueClassOffset.toInt(), (valueClassOffset.toInt() or 0x86b).toShort(), valueClassOut)
                            val valueClass = Class.forName(valueClassOut[0] as String)
                            val getterKey = (currentTable[180] - 1).toByte()
                            val getterOffset = currentTable[19].toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            buildDecodedString(getterKey.toShort(), getterOffset.toInt(), 2149, getterOut)
                            intValue = valueClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                        } catch (e: Throwable) {
                            // A conversion failure uses break, which leaves the labelled loop
                            // rather than the run block. Control then falls through to the rethrow
                            // of failure, and no opcode runs.
                            failure = e
                            break
                        }
                        opcodes[i] = intValue
                        i++
                        continue
                    }
                    // Execution starts at index 0. This loop has no handler of its own: a throw
                    // from executeOpcode escapes to the outer catch, and rethrow passes it on
                    // unchanged.
                    var index = 0
                    while (true) {
                        var next = index + 1
                        // next defaults to index + 1. Arms override it for jumps, and -13 (to 1)
                        // and -1 (to 12) set index directly and use continue, which skips the
                        // index = next at the end of the pass.
                        when (id.executeOpcode(opcodes[index])) {
                            -16 -> next = 15
                            -15 -> next = 36
                            -14 -> {
                                // After executeOpcode(18), a zero intResult sends control to 35
                                // and any other value to the following index. The -11 arm does the
                                // same with target 25.
                                id.executeOpcode(18)
                                if (id.intResult == 0) {
                                    next = 35
                                }
                            }
                            -13 -> {
                                index = 1
                                continue
                            }
                            -12 -> next = 26
                            -11 -> {
                                id.executeOpcode(18)
                                if (id.intResult == 0) {
                                    next = 25
                                }
                            }
                            -10 -> {
                                id.intOperand = 1
                                id.executeOpcode(3)
                                id.executeOpcode(16)
                                // Stores an int taken from the program in the companion field
                                // cachedValue. scheme's -7 arm, otherAmount's -8 arm and amount's
                                // -16 and -8 arms also use this field, so a value can pass from
                                // one setter call to the next.
                                cachedValue = id.intResult
                            }
                            -9 -> {
                                // Delivers the companion field savedIndex as an int. Its value is
                                // whatever the last writer left there; the companion init sets it
                                // to 1.
                                id.intOperand = savedIndex
                                id.executeOpcode(13)
                            }
                            -8 -> {
                                // Normal exit. The object left by opcode 11 is returned as the
                                // builder, and a null there throws because the cast is to the
                                // non-null type.
                                id.executeOpcode(11)
                                return id.objectResult as ReadCardParamsBuilder
                            }
                            -7 -> next = 17
                            -6 -> next = 27
                            -5 -> {
                                // Takes the builder first and then the new value, and assigns
                                // _activity. !! throws NullPointerException for a null builder
                                // before the write, while a null activity is stored as null.
                                id.intOperand = 2
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                val builder = id.objectResult as ReadCardParamsBuilder?
                                id.executeOpcode(4)
                                builder!!._activity = id.objectResult as Activity?
                            }
                            -4 -> {
                                id.intOperand = 1
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                id.objectOperand = id.objectResult as ReadCardParamsBuilder?
                                id.executeOpcode(1)
                            }
                            -3 -> {
                                // Calls a static two-argument method with the two popped values
                                // and discards its result. The first parameter type is decoded
                                // with skip 2093 and the second with the shared 2190. A failure is
                                // recorded in failure, and break@loop ends the program.
                                id.intOperand = 2
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                val first = id.objectResult
                                id.executeOpcode(4)
                                val second = id.objectResult
                                try {
                                    val callArgs = arrayOfNulls<Any>(2)
                                    callArgs[1] = second
                                    callArgs[0] = first
                                    val currentTable = lookupTable!!
                                    // Negating a byte widens it to Int first, so table[233] = -128
                                    // gives 128, and toByte wraps that back to -128. Every other
                                    // byte value keeps its negation.
                                    val classKey = (-currentTable[233]).toByte()
                                    val classOffset = (-currentTable[257]).toShort()
                                    // keyOffset OR 0x812 keeps every bit of 0x812 (2066), so for a
                                    // non-negative keyOffset the skip is at least 2066 and the
                                    // deltas start at lookupTable[300] or earlier.
                                    val classLength = (keyOffset or 0x812).toShort()
                                    val classOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(classKey.toShort(), classOffset.toInt(), classLength, classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val methodOffset = currentTable[2187].toShort()
                                    val methodOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(55, methodOffset.toInt(), 2113, methodOut)
                                    val methodName = methodOut[0] as String
                                    val paramTypes = arrayOfNulls<Class<*>>(2)
                                    val firstParamKey = currentTable[180]
                                    val firstParamOffset = currentTable[270].toShort()
                                    val firstParamOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(firstParamKey.toShort(), firstParamOffset.toInt(), 2093, firstParamOut)
                                    paramTypes[0] = Class.forName(firstParamOut[0] as String)
                                    val secondParamKey = currentTable[180]
                                    val secondParamOffset = currentTable[270].toShort()
                                    val secondParamOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(secondParamKey.toShort(), secondParamOffset.toInt(), sharedLength, secondParamOut)
                                    paramTypes[1] = Class.forName(secondParamOut[0] as String)
                                    type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                                } catch (e: Throwable) {
                                    failure = e
                                    break@loop
                                }
                            }
                            -2 -> {
                                id.objectOperand = ""
                                id.executeOpcode(1)
                            }
                            -1 -> {
                                // Jumps to index 12. continue skips the shared index = next, which
                                // would otherwise overwrite the jump.
                                index = 12
                                continue
                            }
                            else -> {}
                        }
                        index = next
                    }
                }
            }
            // Reached only with failure set, since every other way out returns or keeps looping.
            // If the stored exception has a cause, that cause is thrown instead, which unwraps
            // InvocationTargetException from the reflective calls.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure!!
        } catch (thrown: Throwable) {
            // rethrow casts to an erased type parameter, so the original throwable, checked or
            // not, leaves the method unchanged and is never wrapped in a RuntimeException.
            throw rethrow<RuntimeException>(thrown)
        }
    }

    /**
     * Stores the card scheme on the builder. The work is done by an operation list that is
     * read through reflection and then run on an interpreter frame.
     */
    fun scheme(scheme: PaymentCardScheme?): ReadCardParamsBuilder {
        try {
            // Like activity, scheme builds its frame from this builder and the new value before
            // decoding, so a failure while decoding happens after that object already exists.
            val id = result(this, scheme)
            val table = lookupTable!!
            val targetKey = table[8]
            val targetOut = arrayOfNulls<Any>(1)
            // Program text: length 116 and skip 1338 give 117 bytes from deltas
            // lookupTable[1028..1143], directly before the range activity uses.
            buildDecodedString(targetKey.toShort(), 116, 1338, targetOut)
            // index is declared before conversion, but each converted entry resets it to 0.
            // Execution therefore always starts at the first opcode, even though the same variable
            // later drives the jumps.
            var index = 0
            val target = targetOut[0] as String
            val argumentKey = table[72]
            val argumentOffset = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentOffset.toInt(), (argumentOffset.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            var failure: Throwable? = null
            run block@{
                val sharedLength: Short
                val entries: Array<*>
                try {
                    val callArgs = arrayOf<Any?>(argument)
                    val classKey = table[180]
                    val classOffset = table[270].toShort()
                    sharedLength = 2190
                    val classOut = arrayOfNulls<Any>(1)
                    buildDecodedString(classKey.toShort(), classOffset.toInt(), sharedLength, classOut)
                    val type = Class.forName(classOut[0] as String)
                    val methodKey = table[2335]
                    val methodOffset = table[4].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    buildDecodedString(methodKey.toShort(), methodOffset.toInt(), (methodOffset.toInt() or 0x87b).toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = table[180]
                    val paramOffset = table[270].toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    entries = type.getMethod(methodName, *paramTypes).invoke(target, *callArgs) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    return@block
                }
                val opcodes = IntArray(entries.size)
                var i = 0
                while (true) {
                    if (i < entries.size) {
                        val entry = entries[i]
                        val intValue: Int
                        try {
                            val callArgs = arrayOf<Any?>(entry)
                            val currentTable = lookupTable!!
                            val classKey = currentTable[180]
                            val classOffset = currentTable[252].toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(classKey.toShort(), classOffset.toInt(), (classOffset.toInt() or 0x86b).toShort(), classOut)
                            val type = Class.forName(classOut[0] as String)
                            val methodKey = (keyOffset - 2).toByte()
                            val methodOffset = currentTable[6].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            buildDecodedString(methodKey.toShort(), methodOffset.toInt(), 2155, methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramKey = currentTable[180]
                            val paramOffset = currentTable[270].toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val converted = type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                            val valueClassKey = currentTable[180]
                            val valueClassOffset = currentTable[252].toShort()
                            val valueClassOut = arrayOfNulls<Any>(1)
                            buildDecodedString(valueClassKey.toShort(), valueClassOffset.toInt(), (valueClassOffset.toInt() or 0x86b).toShort(), valueClassOut)
                            val valueClass = Class.forName(valueClassOut[0] as String)
                            val getterKey = (currentTable[180] - 1).toByte()
                            val getterOffset = currentTable[19].toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            buildDecodedString(getterKey.toShort(), getterOffset.toInt(), 2149, getterOut)
                            intValue = valueClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        opcodes[i] = intValue
                        i++
                        index = 0
                        continue
                    }
                    while (true) {
                        val next = index + 1
                        try {
                            // Every arm here assigns index itself or uses continue, and else moves
                            // on to next for results without an arm. Unlike activity, nothing
                            // after the when advances the index.
                            when (id.executeOpcode(opcodes[index])) {
                                -15 -> {
                                    index = 34
                                    continue
                                }
                                -14 -> {
                                    // Only an intResult of exactly 50 after opcode 26 returns to
                                    // index 1. Every other value, including 0, goes to 24.
                                    id.executeOpcode(26)
                                    if (id.intResult != 50) {
                                        index = 24
                                    } else {
                                        index = 1
                                        continue
                                    }
                                }
                                -13 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    // Taking hashCode of a null popped object throws
                                    // NullPointerException through !!. The hash is delivered as an
                                    // int through intOperand and opcode 13.
                                    id.intOperand = id.objectResult!!.hashCode()
                                    id.executeOpcode(13)
                                    index = next
                                }
                                -12 -> {
                                    id.executeOpcode(11)
                                    // Throws what opcode 11 left. At indexes 29..33 the catch
                                    // below takes that throw and hands it back to the program at
                                    // 23; elsewhere it leaves the method.
                                    throw id.objectResult as Throwable
                                }
                                -11 -> {
                                    index = 35
                                    continue
                                }
                                -10 -> {
                                    index = 37
                                    continue
                                }
                                -9 -> {
                                    // index is set to 22 first and replaced by next only when
                                    // intResult is nonzero, so a zero from opcode 22 jumps to 22.
                                    index = 22
                                    id.executeOpcode(22)
                                    if (id.intResult != 0) {
                                        index = next
                                    }
                                }
                                -8 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(16)
                                    // savedIndex is the companion field that activity's -9 arm
                                    // reads and that otherAmount and amount write, so the int
                                    // stored here is visible to those calls.
                                    savedIndex = id.intResult
                                    index = next
                                }
                                -7 -> {
                                    // cachedValue is delivered here as an int. activity and amount
                                    // can write it, so the value depends on whichever call wrote
                                    // it last.
                                    id.intOperand = cachedValue
                                    id.executeOpcode(13)
                                    index = next
                                }
                                -6 -> {
                                    id.executeOpcode(11)
                                    return id.objectResult as ReadCardParamsBuilder
                                }
                                -5 -> {
                                    index = 14
                                    continue
                                }
                                -4 -> {
                                    index = 12
                                    continue
                                }
                                -3 -> {
                                    id.intOperand = 2
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    // Takes the builder and then the new scheme, and assigns
                                    // _scheme. A null scheme is stored as null, and a null builder
                                    // throws through !!.
                                    val builder = id.objectResult as ReadCardParamsBuilder?
                                    id.executeOpcode(4)
                                    builder!!._scheme = id.objectResult as PaymentCardScheme?
                                    index = next
                                }
                                -2 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    id.objectOperand = id.objectResult as ReadCardParamsBuilder?
                                    id.executeOpcode(1)
                                    index = next
                                }
                                -1 -> {
                                    index = 9
                                    continue
                                }
                                else -> index = next
                            }
                        } catch (e: Throwable) {
                            // Only failures raised at positions 30..34 are handed back to the frame.
                            if (next < 30 || next > 34) {
                                throw e
                            }
                            // The throwable reaches the program through objectOperand and opcode
                            // 29, and execution resumes at 23. A throw at index 31 (next 32) lands
                            // there; one at index 34 (next 35) leaves the method.
                            id.objectOperand = e
                            id.executeOpcode(29)
                            index = 23
                        }
                    }
                }
            }
            // Reached after a failure in the splitting call or in converting an entry. The stored
            // exception's cause, if it has one, is thrown in its place.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure!!
        } catch (thrown: Throwable) {
            throw rethrow<RuntimeException>(thrown)
        }
    }
    /**
     * Stores the value through a step sequence that is decoded at run time and executed
     * by an [OpcodeRunner].
     */
    fun currencyNumericCode(currencyNumericCode: Int): ReadCardParamsBuilder {
        try {
            // The runner is built from this builder and the int value before any decoding, and
            // each runCode call below goes to it.
            val runner = OpcodeRunner(this, currencyNumericCode)
            // The start keys come from binaryTable, but buildDecodedString always reads its deltas
            // from lookupTable, so both companion tables have to be non-null for this method to
            // work.
            val table = binaryTable!!
            val receiverLead = table[8]
            // The skip is decodeSeed OR 0x602. Once initDecodeDeltas has set decodeSeed to 167,
            // that is 0x6a7, 1703, so the deltas start at lookupTable[663]. The length is the key
            // byte OR 0x8a.
            val receiverKey = (decodeSeed or 0x602).toShort()
            val receiverOut = arrayOfNulls<Any>(1)
            buildDecodedString(receiverLead.toShort(), receiverLead.toInt() or 0x8a, receiverKey, receiverOut)
            val encodedSteps = receiverOut[0] as String
            val argumentLead = table[72]
            val argumentKey = argumentLead.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentLead.toShort(), argumentKey.toInt(), (argumentKey.toInt() or 0x88e).toShort(), argumentOut)
            val stepsArgument = argumentOut[0] as String
            val typeKey: Short = 2190
            val rawSteps = try {
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, typeOut)
                val stepsClass = Class.forName(typeOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val stepsMethodName = nameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                // The decoded method is invoked on encodedSteps with stepsArgument, and the result
                // is cast to Array<*>. A failure inside that call is unwrapped to its cause.
                stepsClass.getMethod(stepsMethodName, *parameterTypes).invoke(encodedSteps, stepsArgument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each decoded step is converted to its opcode number.
            val opcodes = IntArray(rawSteps.size)
            var index = 0
            while (index < rawSteps.size) {
                val step = rawSteps[index]
                val opcode = try {
                    val current = binaryTable!!
                    val boxKey = current[252].toShort()
                    val boxOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    // (decodeSeed - 2).toByte(): with decodeSeed 167 this is 165, which wraps to
                    // -91 as a byte before it is widened to Short.
                    buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                    val convertMethodName = convertOut[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val parameterOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), current[270].toInt(), typeKey, parameterOut)
                    parameterTypes[0] = Class.forName(parameterOut[0] as String)
                    // Each step is converted in two calls. A static call with the step yields an
                    // object, and a no-argument call on that object yields the Int opcode stored
                    // at the same index.
                    val converted = boxClass.getMethod(convertMethodName, *parameterTypes).invoke(null, step)
                    val valueKey = current[252].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    buildDecodedString((current[180] - 1).toByte().toShort(), current[19].toInt(), 2149.toShort(), valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[index] = opcode
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    // Arms that do not continue fall to position = next after the when. The when
                    // has no else, so results without an arm also continue in sequence.
                    when (runner.runCode(opcodes[position])) {
                        -21 -> {
                            position = 38
                            continue
                        }
                        -20 -> {
                            // A nonzero intResult from opcode 26 goes to 24, and zero goes to 12.
                            // Both branches use continue, so position = next is skipped.
                            runner.runCode(26)
                            if (runner.intResult != 0) {
                                position = 24
                                continue
                            }
                            position = 12
                            continue
                        }
                        -19 -> {
                            position = 1
                            continue
                        }
                        -18 -> {
                            position = 37
                            continue
                        }
                        -17 -> {
                            runner.runCode(22)
                            if (runner.intResult == 0) {
                                position = 36
                                continue
                            }
                        }
                        -16 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            // firstRegister and secondRegister are companion ints shared with
                            // currencyDefaultFractionDigits. -16 fills secondRegister and -9 fills
                            // firstRegister, while -15 and -8 deliver them back crosswise.
                            secondRegister = runner.intResult
                        }
                        -15 -> {
                            runner.intOperand = firstRegister
                            runner.runCode(13)
                        }
                        -14 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.intOperand = runner.objectResult!!.hashCode()
                            runner.runCode(13)
                        }
                        -13 -> {
                            runner.runCode(11)
                            throw runner.objectResult as Throwable
                        }
                        -12 -> {
                            position = 39
                            continue
                        }
                        -11 -> {
                            position = 41
                            continue
                        }
                        -10 -> {
                            // Opcode 18 with a zero intResult jumps to 22. The -17 arm tests the
                            // result of opcode 22 instead and jumps to 36 on zero.
                            runner.runCode(18)
                            if (runner.intResult == 0) {
                                position = 22
                                continue
                            }
                        }
                        -9 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            firstRegister = runner.intResult
                        }
                        -8 -> {
                            runner.intOperand = secondRegister
                            runner.runCode(13)
                        }
                        -7 -> {
                            runner.runCode(11)
                            // The method's only return. The object from opcode 11 must be a
                            // non-null ReadCardParamsBuilder, or the cast throws.
                            return runner.objectResult as ReadCardParamsBuilder
                        }
                        -6 -> {
                            position = 29
                            continue
                        }
                        -5 -> {
                            position = 14
                            continue
                        }
                        -4 -> {
                            runner.intOperand = 2
                            runner.runCode(3)
                            runner.runCode(4)
                            // Takes the builder and then the value. The cast accepts an Int or
                            // null, which the -3 arm provides by delivering the int as a boxed
                            // object rather than through intOperand.
                            val target = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(4)
                            target._currencyNumericCode = runner.objectResult as Int?
                        }
                        -3 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            // The int is boxed by a static method looked up with a primitive int
                            // parameter. Its name is decoded with the same arguments as the first
                            // call in the step conversion loop, so both calls reach overloads of
                            // one name.
                            val value = runner.intResult
                            val boxed = try {
                                val current = binaryTable!!
                                val boxKey = current[252].toShort()
                                val boxOut = arrayOfNulls<Any>(1)
                                buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                                val boxClass = Class.forName(boxOut[0] as String)
                                val convertOut = arrayOfNulls<Any>(1)
                                buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                                boxClass.getMethod(convertOut[0] as String, Int::class.javaPrimitiveType).invoke(null, value)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            runner.inputObject = boxed
                            runner.runCode(1)
                        }
                        -2 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            // Hands the builder back as an object after a non-null cast, so a null
                            // here throws before opcode 1 runs.
                            runner.inputObject = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(1)
                        }
                        -1 -> {
                            position = 9
                            continue
                        }
                    }
                    position = next
                } catch (e: Throwable) {
                    // Only failures inside the guarded step range are handed to the handler steps.
                    if (next < 25 || next > 29) throw e
                    runner.inputObject = e
                    runner.runCode(29)
                    // Guarded positions are 24..28 (next 25..29). After opcode 29 receives the
                    // throwable, execution resumes at 23.
                    position = 23
                }
            }
        } catch (undeclared: Throwable) {
            throw rethrow<RuntimeException>(undeclared)
        }
    }

    /**
     * Stores the value through a step sequence that is decoded at run time and executed
     * by an [OpcodeRunner].
     */
    fun currencyDefaultFractionDigits(currencyDefaultFractionDigits: Int): ReadCardParamsBuilder {
        try {
            val runner = OpcodeRunner(this, currencyDefaultFractionDigits)
            val table = binaryTable!!
            val receiverLead = table[8]
            val receiverOut = arrayOfNulls<Any>(1)
            // Unlike currencyNumericCode, the skip here is a fixed 1475, so the deltas start at
            // lookupTable[891] whatever decodeSeed holds. The length is the key byte OR 0x88.
            buildDecodedString(receiverLead.toShort(), receiverLead.toInt() or 0x88, 1475.toShort(), receiverOut)
            val encodedSteps = receiverOut[0] as String
            val argumentLead = table[72]
            val argumentKey = argumentLead.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentLead.toShort(), argumentKey.toInt(), (argumentKey.toInt() or 0x88e).toShort(), argumentOut)
            val stepsArgument = argumentOut[0] as String
            val typeKey: Short = 2190
            val rawSteps = try {
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, typeOut)
                val stepsClass = Class.forName(typeOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val stepsMethodName = nameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                stepsClass.getMethod(stepsMethodName, *parameterTypes).invoke(encodedSteps, stepsArgument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each decoded step is converted to its opcode number.
            val opcodes = IntArray(rawSteps.size)
            var index = 0
            while (index < rawSteps.size) {
                val step = rawSteps[index]
                val opcode = try {
                    val current = binaryTable!!
                    val boxKey = current[252].toShort()
                    val boxOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                    val convertMethodName = convertOut[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val parameterOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), current[270].toInt(), typeKey, parameterOut)
                    parameterTypes[0] = Class.forName(parameterOut[0] as String)
                    val converted = boxClass.getMethod(convertMethodName, *parameterTypes).invoke(null, step)
                    val valueKey = current[252].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    buildDecodedString((current[180] - 1).toByte().toShort(), current[19].toInt(), 2149.toShort(), valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[index] = opcode
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    when (runner.runCode(opcodes[position])) {
                        -16 -> {
                            position = 41
                            continue
                        }
                        -15 -> {
                            runner.runCode(26)
                            val result = runner.intResult
                            // Only an intResult of exactly 1 jumps to 29. Zero and every other
                            // value return to position 1.
                            if (result != 0 && result == 1) {
                                position = 29
                                continue
                            }
                            position = 1
                            continue
                        }
                        -14 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.intOperand = runner.objectResult!!.hashCode()
                            runner.runCode(13)
                        }
                        -13 -> {
                            runner.runCode(11)
                            throw runner.objectResult as Throwable
                        }
                        -12 -> {
                            position = 42
                            continue
                        }
                        -11 -> {
                            position = 44
                            continue
                        }
                        -10 -> {
                            runner.runCode(18)
                            if (runner.intResult == 0) {
                                position = 27
                                continue
                            }
                        }
                        -9 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            // Writes firstRegister, the same companion field that
                            // currencyNumericCode's -9 arm writes and its -15 arm reads. The -8
                            // arm here delivers secondRegister, which no arm of this program
                            // writes.
                            firstRegister = runner.intResult
                        }
                        -8 -> {
                            runner.intOperand = secondRegister
                            runner.runCode(13)
                        }
                        -7 -> {
                            runner.runCode(11)
                            return runner.objectResult as ReadCardParamsBuilder
                        }
                        -6 -> {
                            position = 18
                            continue
                        }
                        -5 -> {
                            position = 16
                            continue
                        }
                        -4 -> {
                            runner.intOperand = 2
                            runner.runCode(3)
                            runner.runCode(4)
                            val target = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(4)
                            // Assigns _currencyDefaultFractionDigits from the second value taken.
                            // A null clears the field, and a non-Int value throws
                            // ClassCastException.
                            target._currencyDefaultFractionDigits = runner.objectResult as Int?
                        }
                        -3 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            val value = runner.intResult
                            val boxed = try {
                                val current = binaryTable!!
                                val boxKey = current[252].toShort()
                                val boxOut = arrayOfNulls<Any>(1)
                                buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                                val boxClass = Class.forName(boxOut[0] as String)
                                val convertOut = arrayOfNulls<Any>(1)
                                buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                                boxClass.getMethod(convertOut[0] as String, Int::class.javaPrimitiveType).invoke(null, value)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            runner.inputObject = boxed
                            runner.runCode(1)
                        }
                        -2 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.inputObject = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(1)
                        }
                        -1 -> {
                            position = 11
                            continue
                        }
                    }
                    position = next
                } catch (e: Throwable) {
                    // Only failures inside the guarded step range are handed to the handler steps.
                    if (next < 37 || next > 41) throw e
                    runner.inputObject = e
                    runner.runCode(29)
                    // Guarded positions are 36..40 (next 37..41). The handler resumes at 28 after
                    // opcode 29 receives the throwable; other failures go to the outer rethrow.
                    position = 28
                }
            }
        } catch (undeclared: Throwable) {
            throw rethrow<RuntimeException>(undeclared)
        }
    }
    /**
     * Stores otherAmount in _otherAmount by running a decoded program on a VmFrame built from this
     * builder and the value. It decodes through the four-argument decodeString and has no outer
     * catch, so exceptions leave as thrown or as unwrapped by the reflective steps.
     */
    fun otherAmount(otherAmount: Long): ReadCardParamsBuilder {
        val frame = VmFrame(this, otherAmount)
        val table = lookupTable!!
        val programKey = table[8]
        // programStart is the key byte OR 0x90, and the third argument ORs that value again with
        // 0x64e, so both values carry the key's low bits.
        val programStart = (programKey.toInt() or 0x90).toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(programKey.toShort(), programStart.toInt(), (programStart.toInt() or 0x64e).toShort(), programOut)
        val program = programOut[0] as String
        val delimiterKey = table[72]
        val delimiterStart = delimiterKey.toShort()
        val delimiterOut = arrayOfNulls<Any>(1)
        decodeString(delimiterKey.toShort(), delimiterStart.toInt(), (delimiterStart.toInt() or 0x88e).toShort(), delimiterOut)
        val delimiter = delimiterOut[0] as String
        val argumentClassEnd: Short = 2190

        // Splits the encoded program into its opcode tokens
        val parts = try {
            val splitClassKey = table[180]
            val splitClassStart = table[270].toShort()
            val splitClassOut = arrayOfNulls<Any>(1)
            decodeString(splitClassKey.toShort(), splitClassStart.toInt(), argumentClassEnd, splitClassOut)
            val splitClass = Class.forName(splitClassOut[0] as String)
            val splitNameKey = table[2335]
            val splitNameStart = table[4].toShort()
            val splitNameOut = arrayOfNulls<Any>(1)
            decodeString(splitNameKey.toShort(), splitNameStart.toInt(), (splitNameStart.toInt() or 0x87b).toShort(), splitNameOut)
            val splitName = splitNameOut[0] as String
            val parameterKey = table[180]
            val parameterStart = table[270].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            // getMethod receives the single parameter type directly rather than through an array.
            // invoke uses program as receiver and delimiter as the one argument.
            splitClass.getMethod(splitName, parameterType).invoke(program, delimiter) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Parses every token into an int opcode
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val loopTable = lookupTable!!
                val parseClassKey = loopTable[180]
                val parseClassStart = loopTable[252].toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                decodeString(parseClassKey.toShort(), parseClassStart.toInt(), (parseClassStart.toInt() or 0x86b).toShort(), parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                // (keyOffset - 2).toByte() is reused as the start key of the parse method's name,
                // as in activity and scheme, so all of them read the same name for the same
                // keyOffset.
                val parseNameKey = (keyOffset - 2).toByte()
                val parseNameStart = loopTable[6].toShort()
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(parseNameKey.toShort(), parseNameStart.toInt(), 2155.toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterKey = loopTable[180]
                val parameterStart = loopTable[270].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                val parsed = parseClass.getMethod(parseName, parameterType).invoke(null, part)
                val intClassKey = loopTable[180]
                val intClassStart = loopTable[252].toShort()
                val intClassOut = arrayOfNulls<Any>(1)
                decodeString(intClassKey.toShort(), intClassStart.toInt(), (intClassStart.toInt() or 0x86b).toShort(), intClassOut)
                val intClass = Class.forName(intClassOut[0] as String)
                val intNameKey = (loopTable[180] - 1).toByte()
                val intNameStart = loopTable[19].toShort()
                val intNameOut = arrayOfNulls<Any>(1)
                decodeString(intNameKey.toShort(), intNameStart.toInt(), 2149.toShort(), intNameOut)
                intClass.getMethod(intNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Runs the opcode program on the frame
        var position = 0
        while (true) {
            val next = position + 1
            try {
                // Same loop shape as amount, with its own jump targets and guarded range. The
                // targets are indexes into this method's opcodes, so they only hold for this
                // program string.
                when (frame.execute(opcodes[position])) {
                    -19 -> {
                        position = 41
                        continue
                    }
                    -18 -> {
                        frame.execute(26)
                        // A nonzero intRegister after opcode 26 goes to 13, and zero goes to 25.
                        if (frame.intRegister != 0) {
                            position = 13
                            continue
                        }
                        position = 25
                        continue
                    }
                    -17 -> {
                        position = 1
                        continue
                    }
                    -16 -> {
                        position = 40
                        continue
                    }
                    -15 -> {
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            position = 39
                            continue
                        }
                    }
                    -14 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.intArgument = frame.objectRegister!!.hashCode()
                        frame.execute(13)
                    }
                    -13 -> {
                        frame.execute(11)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> {
                        position = 42
                        continue
                    }
                    -11 -> {
                        position = 44
                        continue
                    }
                    -10 -> {
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            position = 23
                            continue
                        }
                    }
                    -9 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        // savedIndex receives an int taken from the program, and the -8 arm
                        // delivers cachedValue. Both are companion fields shared with activity,
                        // scheme and amount.
                        savedIndex = frame.intRegister
                    }
                    -8 -> {
                        frame.intArgument = cachedValue
                        frame.execute(13)
                    }
                    -7 -> {
                        frame.execute(11)
                        return frame.objectRegister as ReadCardParamsBuilder
                    }
                    -6 -> {
                        position = 30
                        continue
                    }
                    -5 -> {
                        position = 15
                        continue
                    }
                    -4 -> {
                        frame.intArgument = 2
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(4)
                        // _otherAmount accepts a Long or null. The -3 arm provides the long as a
                        // boxed object so that this cast succeeds.
                        target._otherAmount = frame.objectRegister as Long?
                    }
                    -3 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(44)
                        val longValue = frame.longRegister
                        // The long is boxed by a static method with a primitive long parameter.
                        // Its class name is decoded from table[36] and keyOffset OR 0x6a0 instead
                        // of table[252], unlike the class used in the int conversion loop above.
                        val boxed = try {
                            val boxTable = lookupTable!!
                            val boxClassKey = boxTable[180]
                            val boxClassStart = boxTable[36].toShort()
                            val offset = keyOffset
                            val boxClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxClassKey.toShort(), boxClassStart.toInt(), (offset or 0x6a0).toShort(), boxClassOut)
                            val boxClass = Class.forName(boxClassOut[0] as String)
                            val boxNameStart = boxTable[6].toShort()
                            val boxNameOut = arrayOfNulls<Any>(1)
                            decodeString((offset - 2).toByte().toShort(), boxNameStart.toInt(), 2155.toShort(), boxNameOut)
                            boxClass.getMethod(boxNameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, longValue)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = boxed
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectOperand = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(1)
                    }
                    -1 -> {
                        position = 10
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            } catch (e: Throwable) {
                // Only steps 26..30 are covered by the program's exception handler
                if (next < 26 || next > 30) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                // Guarded positions are 25..29 (next 26..30). The handler resumes at 24; anything
                // outside the range leaves the method directly.
                position = 24
            }
        }
    }

    /**
     * Stores amount in _amount with the same structure as otherAmount: a VmFrame built from this
     * builder and the value, a program string from decodeString, conversion of each token, then a
     * loop whose -4 arm writes the field. No outer catch wraps it.
     */
    fun amount(amount: Long): ReadCardParamsBuilder {
        val frame = VmFrame(this, amount)
        val table = lookupTable!!
        val programKey = table[8]
        val programOut = arrayOfNulls<Any>(1)
        // The program string uses a fixed start of 148 and end of 1920, where otherAmount derives
        // both from the key byte.
        decodeString(programKey.toShort(), 148, 1920.toShort(), programOut)
        val program = programOut[0] as String
        val delimiterKey = table[72]
        val delimiterStart = delimiterKey.toShort()
        val delimiterOut = arrayOfNulls<Any>(1)
        decodeString(delimiterKey.toShort(), delimiterStart.toInt(), (delimiterStart.toInt() or 0x88e).toShort(), delimiterOut)
        val delimiter = delimiterOut[0] as String
        val argumentClassEnd: Short = 2190

        // Splits the encoded program into its opcode tokens
        val parts = try {
            val splitClassKey = table[180]
            val splitClassStart = table[270].toShort()
            val splitClassOut = arrayOfNulls<Any>(1)
            decodeString(splitClassKey.toShort(), splitClassStart.toInt(), argumentClassEnd, splitClassOut)
            val splitClass = Class.forName(splitClassOut[0] as String)
            val splitNameKey = table[2335]
            val splitNameStart = table[4].toShort()
            val splitNameOut = arrayOfNulls<Any>(1)
            decodeString(splitNameKey.toShort(), splitNameStart.toInt(), (splitNameStart.toInt() or 0x87b).toShort(), splitNameOut)
            val splitName = splitNameOut[0] as String
            val parameterKey = table[180]
            val parameterStart = table[270].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            splitClass.getMethod(splitName, parameterType).invoke(program, delimiter) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Parses every token into an int opcode
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val loopTable = lookupTable!!
                val parseClassKey = loopTable[180]
                val parseClassStart = loopTable[252].toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                decodeString(parseClassKey.toShort(), parseClassStart.toInt(), (parseClassStart.toInt() or 0x86b).toShort(), parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                val parseNameKey = (keyOffset - 2).toByte()
                val parseNameStart = loopTable[6].toShort()
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(parseNameKey.toShort(), parseNameStart.toInt(), 2155.toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterKey = loopTable[180]
                val parameterStart = loopTable[270].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                val parsed = parseClass.getMethod(parseName, parameterType).invoke(null, part)
                val intClassKey = loopTable[180]
                val intClassStart = loopTable[252].toShort()
                val intClassOut = arrayOfNulls<Any>(1)
                decodeString(intClassKey.toShort(), intClassStart.toInt(), (intClassStart.toInt() or 0x86b).toShort(), intClassOut)
                val intClass = Class.forName(intClassOut[0] as String)
                val intNameKey = (loopTable[180] - 1).toByte()
                val intNameStart = loopTable[19].toShort()
                val intNameOut = arrayOfNulls<Any>(1)
                decodeString(intNameKey.toShort(), intNameStart.toInt(), 2149.toShort(), intNameOut)
                intClass.getMethod(intNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Runs the opcode program on the frame
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (frame.execute(opcodes[position])) {
                    -21 -> {
                        position = 41
                        continue
                    }
                    -20 -> {
                        // position is set to 26 before opcode 26 runs, so a nonzero intRegister
                        // continues at 26 and zero continues at 13.
                        position = 26
                        frame.execute(26)
                        if (frame.intRegister != 0) {
                            continue
                        }
                        position = 13
                        continue
                    }
                    -19 -> {
                        position = 1
                        continue
                    }
                    -18 -> {
                        position = 40
                        continue
                    }
                    -17 -> {
                        // A zero after opcode 18 jumps to 39. The -10 arm tests opcode 22 instead
                        // and jumps to 24 on zero.
                        frame.execute(18)
                        if (frame.intRegister == 0) {
                            position = 39
                            continue
                        }
                    }
                    -16 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        // -16 writes cachedValue and -9 writes savedIndex, while -15 delivers
                        // savedIndex and -8 delivers cachedValue. Other setters use these
                        // companion fields too, so their values depend on call order.
                        cachedValue = frame.intRegister
                    }
                    -15 -> {
                        frame.intArgument = savedIndex
                        frame.execute(13)
                    }
                    -14 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.intArgument = frame.objectRegister!!.hashCode()
                        frame.execute(13)
                    }
                    -13 -> {
                        frame.execute(11)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> {
                        position = 42
                        continue
                    }
                    -11 -> {
                        position = 44
                        continue
                    }
                    -10 -> {
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            position = 24
                            continue
                        }
                    }
                    -9 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        savedIndex = frame.intRegister
                    }
                    -8 -> {
                        frame.intArgument = cachedValue
                        frame.execute(13)
                    }
                    -7 -> {
                        frame.execute(11)
                        return frame.objectRegister as ReadCardParamsBuilder
                    }
                    -6 -> {
                        position = 31
                        continue
                    }
                    -5 -> {
                        position = 15
                        continue
                    }
                    -4 -> {
                        frame.intArgument = 2
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(4)
                        // Writes _amount from the second value taken. A Long or null is accepted,
                        // and any other type throws ClassCastException.
                        target._amount = frame.objectRegister as Long?
                    }
                    -3 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(44)
                        val longValue = frame.longRegister
                        val boxed = try {
                            val boxTable = lookupTable!!
                            val boxClassKey = boxTable[180]
                            val boxClassStart = boxTable[36].toShort()
                            val offset = keyOffset
                            val boxClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxClassKey.toShort(), boxClassStart.toInt(), (offset or 0x6a0).toShort(), boxClassOut)
                            val boxClass = Class.forName(boxClassOut[0] as String)
                            val boxNameStart = boxTable[6].toShort()
                            val boxNameOut = arrayOfNulls<Any>(1)
                            decodeString((offset - 2).toByte().toShort(), boxNameStart.toInt(), 2155.toShort(), boxNameOut)
                            boxClass.getMethod(boxNameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, longValue)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = boxed
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectOperand = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(1)
                    }
                    -1 -> {
                        position = 10
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            } catch (e: Throwable) {
                // Only steps 27..31 are covered by the program's exception handler
                if (next < 27 || next > 31) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                // Guarded positions are 26..30 (next 27..31). The handler resumes at 25 after
                // opcode 29 receives the throwable.
                position = 25
            }
        }
    }
    /**
     * Stores the transaction type in _type by running a decoded program on the frame returned by
     * the package-level profileId function. Setup failures are collected in failure and rethrown
     * at the end, while failures inside the program's -3 arm are thrown at once.
     */
    fun transactionType(type: TransactionType): ReadCardParamsBuilder {
        try {
            // The fully qualified call reaches the package-level profileId function, not this
            // class's profileId member, which takes a single String.
            val frame = io.weldaria.softpos.library.profileId(this, type)
            // The start keys come from constantBytes, but buildDecodedString still reads its
            // deltas from lookupTable, so both companion tables have to be non-null.
            val table = constantBytes!!
            val receiverOut = arrayOfNulls<Any>(1)
            // Length 158 and skip 2078 give 159 bytes from deltas lookupTable[288..445].
            buildDecodedString(table[8].toShort(), 158, 2078, receiverOut)
            val receiver = receiverOut[0] as String?
            val argumentKey = table[72]
            val argumentKeyShort = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentKeyShort.toInt(), (argumentKeyShort.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String?
            val stringTypeCode: Short = 2190
            var failure: Throwable? = null
            var entries: Array<*>? = null
            // Resolve the opcode list reflectively before running it on the frame.
            try {
                val callArgs = arrayOf<Any?>(argument)
                val ownerOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                entries = owner.getMethod(methodName, *parameterTypes).invoke(receiver, *callArgs) as Array<*>?
            } catch (e: Throwable) {
                failure = e
            }
            // Conversion runs only when the splitting call succeeded. Otherwise entries stays null
            // and control skips straight to the rethrow.
            if (failure == null) {
                val entryList = entries!!
                val codes = IntArray(entryList.size)
                var index = 0
                while (index < entryList.size) {
                    val code = try {
                        val valueArgs = arrayOf<Any?>(entryList[index])
                        val valueTable = constantBytes!!
                        val boxKey = valueTable[252].toShort()
                        val boxOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOwnerOut)
                        val boxOwner = Class.forName(boxOwnerOut[0] as String)
                        val convertNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((decodeOffset - 2).toByte().toShort(), valueTable[6].toInt(), 2155, convertNameOut)
                        val convertName = convertNameOut[0] as String
                        val convertTypeOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueTable[270].toInt(), stringTypeCode, convertTypeOut)
                        val convertTypes = arrayOf<Class<*>>(Class.forName(convertTypeOut[0] as String))
                        val boxed = boxOwner.getMethod(convertName, *convertTypes).invoke(null, *valueArgs)
                        val valueKey = valueTable[252].toShort()
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((valueTable[180] - 1).toByte().toShort(), valueTable[19].toInt(), 2149, valueNameOut)
                        valueOwner.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    codes[index] = code
                    index++
                }
                // The program runs only if every entry converted. A conversion failure breaks out
                // with failure set, and control drops to the rethrow.
                if (failure == null) {
                    var pc = 0
                    while (true) {
                        val next = pc + 1
                        try {
                            when (frame.execute(codes[pc])) {
                                -19 -> {
                                    pc = 47
                                    continue
                                }
                                -18 -> {
                                    frame.execute(26)
                                    // Only an intResult of exactly 23 after opcode 26 goes to 41.
                                    // Every other value goes to 15.
                                    if (frame.intResult != 23) {
                                        pc = 15
                                        continue
                                    }
                                    pc = 41
                                    continue
                                }
                                -17 -> {
                                    frame.execute(11)
                                    throw frame.popped as Throwable
                                }
                                -16 -> {
                                    pc = 48
                                    continue
                                }
                                -15 -> {
                                    pc = 50
                                    continue
                                }
                                -14 -> {
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 39
                                        continue
                                    }
                                }
                                -13 -> {
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    pc = 29
                                    continue
                                }
                                -11 -> {
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 28
                                        continue
                                    }
                                }
                                -10 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    // Writes storedSlotB while -9 delivers storedSlotA.
                                    // profileId's arms write both fields too, so values cross
                                    // between these two setters.
                                    storedSlotB = frame.intResult
                                }
                                -9 -> {
                                    frame.intArgument = storedSlotA
                                    frame.execute(13)
                                }
                                -8 -> {
                                    frame.execute(11)
                                    return frame.popped as ReadCardParamsBuilder
                                }
                                -7 -> {
                                    pc = 17
                                    continue
                                }
                                -6 -> {
                                    pc = 30
                                    continue
                                }
                                -5 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.popped as ReadCardParamsBuilder
                                    frame.execute(4)
                                    // Takes the builder and then the type. A null type clears
                                    // _type, and a null builder fails the non-null cast.
                                    target._type = frame.popped as TransactionType?
                                }
                                -4 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = frame.popped as ReadCardParamsBuilder?
                                    frame.execute(1)
                                }
                                -3 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val first = frame.popped
                                    frame.execute(4)
                                    val second = frame.popped
                                    // Unlike activity, a failure in this call is thrown at once,
                                    // unwrapped to its cause, so the range handler below can still
                                    // catch it when pc is 41..46.
                                    try {
                                        val callArgs = arrayOfNulls<Any>(2)
                                        callArgs[1] = second
                                        callArgs[0] = first
                                        val callTable = constantBytes!!
                                        val ownerOut = arrayOfNulls<Any>(1)
                                        buildDecodedString((-callTable[233]).toByte().toShort(), -callTable[257], (decodeOffset or 0x812).toShort(), ownerOut)
                                        val owner = Class.forName(ownerOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(55, callTable[2187].toInt(), 2113, nameOut)
                                        val methodName = nameOut[0] as String
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), 2093, firstTypeOut)
                                        val firstType = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), stringTypeCode, secondTypeOut)
                                        val secondType = Class.forName(secondTypeOut[0] as String)
                                        val parameterTypes = arrayOf<Class<*>>(firstType, secondType)
                                        owner.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                                    } catch (e: Throwable) {
                                        val cause = e.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e
                                    }
                                }
                                -2 -> {
                                    frame.objectArgument = ""
                                    frame.execute(1)
                                }
                                -1 -> {
                                    pc = 12
                                    continue
                                }
                                else -> {}
                            }
                            pc = next
                        } catch (e: Throwable) {
                            // Guarded positions are 41..46, six of them. The handler resumes at 40
                            // after opcode 29 receives the throwable.
                            if (next < 42 || next > 47) {
                                throw e
                            }
                            frame.objectArgument = e
                            frame.execute(29)
                            pc = 40
                        }
                    }
                }
            }
            // Reached only with failure set, either by the splitting call or by the conversion of
            // an entry. A cause, if present, is thrown in place of the wrapper.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (e: Throwable) {
            throw rethrow<RuntimeException>(e)
        }
    }

    /**
     * Stores the profile id in _profileId using the frame from the package-level profileId
     * function. The structure matches transactionType, but the program, jump targets and guarded
     * range differ.
     */
    fun profileId(profile: String): ReadCardParamsBuilder {
        try {
            val frame = io.weldaria.softpos.library.profileId(this, profile)
            val table = constantBytes!!
            val receiverOut = arrayOfNulls<Any>(1)
            // Length 172 and skip 2362 give 173 bytes from deltas lookupTable[4..175], directly
            // before index 176, where the class names decoded with skip 2190 begin.
            buildDecodedString(table[8].toShort(), 172, 2362, receiverOut)
            val receiver = receiverOut[0] as String?
            val argumentKey = table[72]
            val argumentKeyShort = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentKeyShort.toInt(), (argumentKeyShort.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String?
            val stringTypeCode: Short = 2190
            var failure: Throwable? = null
            var entries: Array<*>? = null
            // Resolve the opcode list reflectively before running it on the frame.
            try {
                val callArgs = arrayOf<Any?>(argument)
                val ownerOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                entries = owner.getMethod(methodName, *parameterTypes).invoke(receiver, *callArgs) as Array<*>?
            } catch (e: Throwable) {
                failure = e
            }
            if (failure == null) {
                val entryList = entries!!
                val codes = IntArray(entryList.size)
                var index = 0
                while (index < entryList.size) {
                    val code = try {
                        val valueArgs = arrayOf<Any?>(entryList[index])
                        val valueTable = constantBytes!!
                        val boxKey = valueTable[252].toShort()
                        val boxOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOwnerOut)
                        val boxOwner = Class.forName(boxOwnerOut[0] as String)
                        val convertNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((decodeOffset - 2).toByte().toShort(), valueTable[6].toInt(), 2155, convertNameOut)
                        val convertName = convertNameOut[0] as String
                        val convertTypeOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueTable[270].toInt(), stringTypeCode, convertTypeOut)
                        val convertTypes = arrayOf<Class<*>>(Class.forName(convertTypeOut[0] as String))
                        val boxed = boxOwner.getMethod(convertName, *convertTypes).invoke(null, *valueArgs)
                        val valueKey = valueTable[252].toShort()
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((valueTable[180] - 1).toByte().toShort(), valueTable[19].toInt(), 2149, valueNameOut)
                        valueOwner.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    codes[index] = code
                    index++
                }
                if (failure == null) {
                    var pc = 0
                    while (true) {
                        val next = pc + 1
                        try {
                            when (frame.execute(codes[pc])) {
                                -22 -> {
                                    pc = 52
                                    continue
                                }
                                -21 -> {
                                    frame.execute(26)
                                    // A nonzero intResult after opcode 26 goes to 39, and zero
                                    // goes back to 1.
                                    if (frame.intResult != 0) {
                                        pc = 39
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -20 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.intArgument = frame.popped!!.hashCode()
                                    frame.execute(13)
                                }
                                -19 -> {
                                    frame.execute(11)
                                    throw frame.popped as Throwable
                                }
                                -18 -> {
                                    pc = 53
                                    continue
                                }
                                -17 -> {
                                    pc = 55
                                    continue
                                }
                                -16 -> {
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 37
                                        continue
                                    }
                                }
                                -15 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    // -15 writes storedSlotB and -10 writes storedSlotA, while -14
                                    // delivers A and -9 delivers B. transactionType reads and
                                    // writes the same two companion fields.
                                    storedSlotB = frame.intResult
                                }
                                -14 -> {
                                    frame.intArgument = storedSlotA
                                    frame.execute(13)
                                }
                                -13 -> {
                                    pc = 16
                                    continue
                                }
                                -12 -> {
                                    pc = 28
                                    continue
                                }
                                -11 -> {
                                    // Opcode 18 decides this branch (zero goes to 27). -16 tests
                                    // opcode 22 instead (zero goes to 37).
                                    frame.execute(18)
                                    if (frame.intResult == 0) {
                                        pc = 27
                                        continue
                                    }
                                }
                                -10 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    storedSlotA = frame.intResult
                                }
                                -9 -> {
                                    frame.intArgument = storedSlotB
                                    frame.execute(13)
                                }
                                -8 -> {
                                    frame.execute(11)
                                    return frame.popped as ReadCardParamsBuilder
                                }
                                -7 -> {
                                    pc = 29
                                    continue
                                }
                                -6 -> {
                                    pc = 18
                                    continue
                                }
                                -5 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.popped as ReadCardParamsBuilder
                                    frame.execute(4)
                                    // A String or null is accepted, and a null clears _profileId.
                                    // build's -57 arm later casts its text slot to non-null
                                    // String.
                                    target._profileId = frame.popped as String?
                                }
                                -4 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = frame.popped as ReadCardParamsBuilder?
                                    frame.execute(1)
                                }
                                -3 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val first = frame.popped
                                    frame.execute(4)
                                    val second = frame.popped
                                    try {
                                        val callArgs = arrayOfNulls<Any>(2)
                                        callArgs[1] = second
                                        callArgs[0] = first
                                        val callTable = constantBytes!!
                                        val ownerOut = arrayOfNulls<Any>(1)
                                        buildDecodedString((-callTable[233]).toByte().toShort(), -callTable[257], (decodeOffset or 0x812).toShort(), ownerOut)
                                        val owner = Class.forName(ownerOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(55, callTable[2187].toInt(), 2113, nameOut)
                                        val methodName = nameOut[0] as String
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), 2093, firstTypeOut)
                                        val firstType = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), stringTypeCode, secondTypeOut)
                                        val secondType = Class.forName(secondTypeOut[0] as String)
                                        val parameterTypes = arrayOf<Class<*>>(firstType, secondType)
                                        owner.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                                    } catch (e: Throwable) {
                                        val cause = e.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e
                                    }
                                }
                                -2 -> {
                                    frame.objectArgument = ""
                                    frame.execute(1)
                                }
                                -1 -> {
                                    pc = 12
                                    continue
                                }
                                else -> {}
                            }
                            pc = next
                        } catch (e: Throwable) {
                            // Guarded positions are 47..51 (next 48..52). The handler resumes at
                            // 38 after opcode 29 receives the throwable.
                            if (next < 48 || next > 52) {
                                throw e
                            }
                            frame.objectArgument = e
                            frame.execute(29)
                            pc = 38
                        }
                    }
                }
            }
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (e: Throwable) {
            throw rethrow<RuntimeException>(e)
        }
    }



    /**
     * Holds all the static state: decode tables, key offsets, call counters and the int fields
     * that the programs use as shared registers. There is one copy per loaded class, so concurrent
     * builders affect each other through these fields.
     */
    companion object {
        // Hidden-string decoders and table setup of this class; they are not in the tree.
        private fun initialize(): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        private fun decodeString(key: Short, start: Int, end: Short, out: Array<Any?>): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        private fun decodeString(key: Short, start: Short, length: Int): String = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Throws the given throwable unchanged. The type parameter only lets callers write throw
         * rethrowUnchecked(...) where a value is expected.
         */
        private fun <T : Throwable> rethrowUnchecked(thrown: Throwable): T = throw thrown


        /**
         * Byte [2] of this array feeds every name built for MethodResolver.lookupMethod in both
         * decryptors, and each use dereferences it with !!.
         */
        private var stringKeyBytes: ByteArray? = null
        private const val stringKey = 0
        /**
         * The delta source for every buildDecodedString call. Its fixed-index reads above go up to
         * index 2335.
         */
        private var lookupTable: ByteArray? = null
        /**
         * Feeds (keyOffset - 2) and (keyOffset or ...) in activity, scheme, otherAmount and
         * amount, so changing it changes every name those methods decode.
         */
        private var keyOffset: Int = 0
        /**
         * callCounterA and callCounterB move each other forward modulo 128 inside the decryptors.
         * The parity of each step picks a branch, so the branch taken depends on all earlier
         * decryptor calls in the process.
         */
        private var callCounterA: Int = 0
        private var callCounterB: Int = 0
        /**
         * cachedValue and savedIndex are the int registers shared by activity, scheme, otherAmount
         * and amount.
         */
        private var cachedValue: Int = 0
        private var savedIndex: Int = 0
        /**
         * decryptChars uses this key twice: XOR-ed with a constant as the first-stage key, and
         * unchanged as the third argument of each per-character call.
         */
        private var cipherKeyLong: Long = 0L
        /**
         * Holds 18 words. decryptBlocks uses indexes 0..15 in its rounds and 16 and 17 after them,
         * so the array must keep at least 18 entries.
         */
        private var cacheSlots: IntArray? = null

        /**
         * Runs when the class is initialized, before any instance can call the methods above. The
         * counters start at 0 and 1, savedIndex at 1 and cachedValue at 0.
         */
        init {
            keyOffset = 0
            initialize()
            callCounterA = 0
            callCounterB = 1
            loadStringBytes()
            cachedValue = 0
            savedIndex = 1
            cipherKeyLong = 711753552843092228L
            cacheSlots = intArrayOf(-362576738, -1090989759, -465707582, 648236170, -1651709926, -323140452,
                -719109183, -1905763011, -1299505465, 1076276937, 1338048020, -315809990, 1850913191,
                -1856789257, -1891042834, -1415905001, -1280652653, -18151124)
        }

        // Decrypts [s] character by character through reflectively resolved helpers and
        // stores the plain text, without its four leading key characters, in results[0].
        private fun decryptChars(s: String?, offset: Int, results: Array<Any?>) {
            var tmp0 = 2 % 2
            try {
                val source: CharArray?
                if (s != null) {
                    val step = callCounterA + 45
                    callCounterB = step % 128
                    if (step % 2 == 0) {
                        s.toCharArray()
                        throw NullPointerException()
                    }
                    source = s.toCharArray()
                } else {
                    source = null
                }
                val state = StringCipherState()
                // The first stage decrypts the whole character array with the derived key and the
                // given offset. The returned array is then changed in place from index 4 on, and
                // its first four characters serve as a repeating mask.
                val thisChars = StringCipherState.decrypt_(cipherKeyLong xor 0xED0B7229F5726791UL.toLong(), source, offset)
                // state.index starts at 4, so the first four characters are never rewritten and
                // are dropped from the result. A 10-character array has indexes 4..9 handled and
                // yields 6 characters.
                state.index = 4
                val step = callCounterB + 7
                callCounterA = step % 128
                val parity = step % 2
                while (state.index < thisChars.size) {
                    val loopStep = callCounterA + 97
                    callCounterB = loopStep % 128
                    val loopParity = loopStep % 2
                    // state.offset is index - 4, the position within the output. It goes to the
                    // per-character call as a long.
                    state.offset = state.index - 4
                    val position = state.index
                    // Each character is XOR-ed with one of the first four, chosen by index % 4,
                    // before decoding: index 6 uses mask character 2.
                    val mixed = (thisChars[state.index].code xor thisChars[state.index % 4].code).toLong()
                    val blockOffset = state.offset.toLong()
                    val key = cipherKeyLong
                    val decoded = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = key
                        args[1] = blockOffset
                        args[0] = mixed
                        // A cached Method is reused. On a miss, lookupMethod gets three values
                        // computed from platform calls, a fixed number, false, a name from
                        // decodeString and three long parameter types. invoke with a null receiver
                        // needs the method to be static.
                        var method = MethodResolver.cachedMethod(860906442)
                        if (method == null) {
                            // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so adding
                            // 16777216 makes first 0.
                            val first = Color.rgb(0, 0, 0) + 16777216
                            val marker = (android.os.Process.myPid() shr 22).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            // AudioTrack.getMaxVolume() returns a positive gain, so the sign term
                            // is 1 and third is 37.
                            val third = 38 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(first, marker, third, -1309698415, false,
                                decodeString(b.toShort(), b1.toShort(), (b1.toInt() or 0xa).toByte().toInt()),
                                arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The decoded character replaces the one just read. Only indexes of 4 and
                    // above are written, so later mask lookups at indexes 0..3 see the original
                    // characters.
                    thisChars[position] = decoded
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        // The second call receives state in both arguments. The loop ends only if
                        // that call advances state.index, since nothing else in the loop changes
                        // it.
                        var method = MethodResolver.cachedMethod(-636828385)
                        if (method == null) {
                            val resolveSize = View.resolveSize(0, 0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val marker = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                            // -16777216 + 16777253 gives 37 for third, the same value the first
                            // lookup computes.
                            val third = Color.rgb(0, 0, 0) + 16777253
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(resolveSize, marker, third, 1488269380, false,
                                decodeString(b.toShort(), b1.toShort(), (b1 + 5).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Drops the four mask characters, so the decrypted array needs at least four
                // characters for the length to be valid.
                results[0] = String(thisChars, 4, thisChars.size - 4)
            } catch (thrown: Throwable) {
                // Any failure, including the causes unwrapped from the reflective calls, leaves
                // through rethrowUnchecked as the original throwable.
                throw rethrowUnchecked(thrown)
            }
        }

        // Decrypts pairs of ints as 64-bit blocks with an 18-word key schedule (16 rounds)
        // and stores the first [count] characters in results[0].
        private fun decryptBlocks(ints: IntArray?, count: Int, results: Array<Any?>) {
            var tmp0 = 2 % 2
            try {
                val copy = BlockCipherState()
                val chars = CharArray(4)
                // Each int holds two 16-bit characters, so n ints give 2n characters before
                // trimming to count. ints must be non-null and of even length, since each block
                // reads ints[offset + 1].
                val result = CharArray(ints!!.size * 2)
                // keys becomes a transformed copy of cacheSlots, but below only its size is used,
                // to size expanded.
                var keys = cacheSlots
                if (keys != null) {
                    val keyCount = keys.size
                    val transformed = IntArray(keyCount)
                    val step = callCounterA + 55
                    callCounterB = step % 128
                    val parity = step % 2
                    var index = 0
                    while (index < keyCount) {
                        val loopStep = callCounterB + 15
                        callCounterA = loopStep % 128
                        if (loopStep % 2 != 0) {
                            val word = keys[index]
                            val value = try {
                                val args = arrayOf<Any?>(word)
                                var method = MethodResolver.cachedMethod(1889437764)
                                if (method == null) {
                                    val first = ViewConfiguration.getTouchSlop() shr 8
                                    val marker = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val third = 37 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                    val b = (stringKeyBytes!![2] + 1).toByte()
                                    val b1 = (b + 1).toByte()
                                    method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                        decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                        arrayOf<Class<*>>(java.lang.Integer.TYPE))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[index] = value
                            index %= 0
                            continue
                        }
                        // Each key word passes through the static int method cached under
                        // 1889437764. All four lookup sites use that id and the same parameter
                        // type.
                        val word = keys[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method = MethodResolver.cachedMethod(1889437764)
                            if (method == null) {
                                val first = ViewConfiguration.getEdgeSlop() shr 16
                                val marker = Color.blue(0).toChar()
                                val third = 37 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val b = (stringKeyBytes!![2] + 1).toByte()
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                    decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                    arrayOf<Class<*>>(java.lang.Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index++
                    }
                    keys = transformed
                }
                // expanded has as many words as keys, which is 18 for the current cacheSlots.
                val keyCount = keys!!.size
                val expanded = IntArray(keyCount)
                // The words copied into expanded come from this second pass over cacheSlots. The
                // pass writes a new array, so cacheSlots itself stays as the init block set it.
                var source = cacheSlots
                if (source != null) {
                    val sourceCount = source.size
                    val transformed = IntArray(sourceCount)
                    var index = 0
                    while (index < sourceCount) {
                        val loopStep = callCounterA + 115
                        callCounterB = loopStep % 128
                        if (loopStep % 2 == 0) {
                            val word = source[index]
                            val value = try {
                                val args = arrayOf<Any?>(word)
                                var method = MethodResolver.cachedMethod(1889437764)
                                if (method == null) {
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val first = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) - 1
                                    val marker = View.MeasureSpec.getMode(0).toChar()
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val third = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 38
                                    val b = (stringKeyBytes!![2] + 1).toByte()
                                    val b1 = (b + 1).toByte()
                                    method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                        decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                        arrayOf<Class<*>>(java.lang.Integer.TYPE))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[index] = value
                            continue
                        }
                        val word = source[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method = MethodResolver.cachedMethod(1889437764)
                            if (method == null) {
                                val realtime = SystemClock.elapsedRealtimeNanos()
                                val first = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 1
                                val complexValue = TypedValue.complexToFloat(0)
                                val marker = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar()
                                val third = AndroidCharacter.getMirror('0').code - 11
                                val b = (stringKeyBytes!![2] + 1).toByte()
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                    decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                    arrayOf<Class<*>>(java.lang.Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index++
                    }
                    source = transformed
                }
                // Copies keyCount words. Both passes have the length of cacheSlots, so the whole
                // second pass is copied.
                System.arraycopy(source, 0, expanded, 0, keyCount)
                copy.offset = 0
                while (copy.offset < ints.size) {
                    // Splits two ints into four characters, the high and low half of each, then
                    // rebuilds two 32-bit halves. For ints[offset] = 0x00410042 the characters are
                    // 0x0041 and 0x0042, and gain is again 0x00410042.
                    chars[0] = (ints[copy.offset] shr 16).toChar()
                    chars[1] = ints[copy.offset].toChar()
                    chars[2] = (ints[copy.offset + 1] shr 16).toChar()
                    chars[3] = ints[copy.offset + 1].toChar()
                    copy.gain = (chars[0].code shl 16) + chars[1].code
                    copy.scale = (chars[2].code shl 16) + chars[3].code
                    // Each block passes expanded to reverseInts before its 16 rounds and again
                    // before its output is stored, so each block makes two such calls.
                    BlockCipherState.reverseInts(expanded)
                    for (round in 0 until 16) {
                        // Each round XORs gain with one key word, mixes it with mixWord and passes
                        // the result, together with copy, to the resolved method. The halves then
                        // shift: scale moves to gain and the method's Int becomes scale.
                        copy.gain = copy.gain xor expanded[round]
                        val mixed = BlockCipherState.mixWord(copy.gain)
                        val roundValue = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = copy
                            args[2] = copy
                            args[1] = mixed
                            args[0] = copy
                            var method = MethodResolver.cachedMethod(772221203)
                            if (method == null) {
                                val first = -16777216 - Color.rgb(0, 0, 0)
                                val marker = (-1 - android.os.Process.getGidForName("")).toChar()
                                val third = TextUtils.indexOf("", "", 0) + 37
                                val b = stringKeyBytes!![2]
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -1397171128, false,
                                    decodeString(b1.toShort(), (b1 + 1).toByte().toShort(), (-b).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, java.lang.Integer.TYPE, Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy.gain = copy.scale
                        copy.scale = roundValue
                    }
                    // After the last round the halves are swapped once more, and then XOR-ed with
                    // expanded[16] and expanded[17], the two words the rounds did not use.
                    val swap = copy.gain
                    copy.gain = copy.scale
                    copy.scale = swap
                    copy.scale = copy.scale xor expanded[16]
                    copy.gain = copy.gain xor expanded[17]
                    val finalGain = copy.gain
                    val finalScale = copy.scale
                    // ushr is used here where the input split used shr. Both give the same low 16
                    // bits after toChar.
                    chars[0] = (copy.gain ushr 16).toChar()
                    chars[1] = copy.gain.toChar()
                    chars[2] = (copy.scale ushr 16).toChar()
                    chars[3] = copy.scale.toChar()
                    BlockCipherState.reverseInts(expanded)
                    // The four characters land at offset*2 through offset*2+3. If offset steps by
                    // two per block, ints of length 4 fill result[0..7].
                    result[copy.offset * 2] = chars[0]
                    result[copy.offset * 2 + 1] = chars[1]
                    result[copy.offset * 2 + 2] = chars[2]
                    result[copy.offset * 2 + 3] = chars[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = copy
                        args[0] = copy
                        // The loop relies on this call to move copy.offset forward, since nothing
                        // else in the loop changes it.
                        var method = MethodResolver.cachedMethod(-1725195228)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val first = 1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                            val marker = KeyEvent.normalizeMetaState(0).toChar()
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val third = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 36
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(first, marker, third, 462711167, false,
                                decodeString(b.toShort(), b1.toShort(), b1.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // count characters are kept from the start of result, so count must lie between 0
                // and ints.size * 2.
                results[0] = String(result, 0, count)
            } catch (thrown: Throwable) {
                throw rethrowUnchecked(thrown)
            }
        }

        // Builds a string of length + 1 bytes by running sums over the lookup table,
        // starting at index 2366 - skip; each byte becomes one character.
        private fun buildDecodedString(start: Short, length: Int, skip: Short, results: Array<Any?>) {
            val table = lookupTable
            // Worked example: skip 2190 and length 2 give three bytes: start + 44, then that plus
            // lookupTable[176], then that plus lookupTable[177].
            var pos = 2365 - skip
            // value is an Int, and each stored byte keeps only its low eight bits, so sums beyond
            // 127 wrap without any error.
            var value = start + 44
            val decoded = ByteArray(length + 1)
            var k: Int
            if (table == null) {
                k = 0
                value = length + value
            } else {
                k = 0
            }
            while (true) {
                pos++
                decoded[k] = value.toByte()
                if (k == length) {
                    results[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                k++
                value += table!![pos]
            }
        }
    		// Fills the lookup table from its encoded bytes and sets the key offset.
		@JvmStatic
		internal fun loadStringBytes() {
			try {
				// The table is 2384 bytes. The highest fixed index read above is 2335, and build's
				// program deltas end at 2145, so both lie inside.
				val bytes = ByteArray(2384)
				System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 2384)
				lookupTable = bytes
				keyOffset = 0x4c
			} catch (e: Throwable) {
				throw rethrow<RuntimeException>(e)
			}
		}
	        /**
	         * decodeKey, resultCode and savedValue serve build only. decodeKey feeds its start
	         * keys, resultCode is delivered by the -60 arm and savedValue receives the -61 arm's
	         * int.
	         */
	        private var decodeKey: Int = 0
        private var resultCode: Int = 0
        private var savedValue: Int = 0
        private var storedLong: Long = 0
        private var storedInts: IntArray? = null
    
        /**
         * binaryTable and decodeSeed serve only the two currency setters, and firstRegister and
         * secondRegister are their shared int registers.
         */
        @JvmStatic
        private var binaryTable: ByteArray? = null

        @JvmStatic
        private var decodeSeed: Int = 0

        @JvmStatic
        private var firstRegister: Int = 0

        @JvmStatic
        private var secondRegister: Int = 0

        @JvmStatic
        private var longState: Long = 0

        @JvmStatic
        private var intTable: IntArray? = null
    
        /**
         * decodeDeltas is read by decodeChars. constantBytes, decodeOffset, storedSlotA and
         * storedSlotB serve transactionType and profileId.
         */
        private var decodeDeltas: ByteArray? = null
        private var constantBytes: ByteArray? = null
        private var decodeOffset = 0
        private var storedSlotA = 0
        private var storedSlotB = 0
        // Builds a string by walking the delta table from a start offset.
        private fun decodeChars(start: Short, halfLength: Short, base: Int): String {
            val deltas = decodeDeltas
            val doubled = halfLength * 2
            var value = 116 - base
            var position = start + 4
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            if (deltas == null) {
                value += -last
            }
            while (true) {
                index++
                position++
                out[index] = value.toByte()
                if (index == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += -deltas!![position]
            }
        }

        /**
         * Sets decodeSeed to 167, which both currency setters read for their step and conversion
         * keys. It must run before them for those keys to take this value.
         */
        internal fun initDecodeDeltas() {
            decodeDeltas = byteArrayOf()
            decodeSeed = 167
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
            throw thrown as T
        }
    
    }
}
