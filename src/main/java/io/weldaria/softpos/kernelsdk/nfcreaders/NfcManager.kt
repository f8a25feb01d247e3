/*
 * Creates NfcReader instances and keeps one in activeReader, running every decision through six
 * program runners that share one path. decodeBytes rebuilds a program text and a one-char argument
 * from byteTable. Reflective calls, whose class and method names are also decoded from byteTable,
 * turn that text into an int array. A loop then feeds each int to CardOption.execute and treats
 * negative results as jumps, branches, host calls or a return. setupNfc obtains readers through
 * createReader (opcode -4) and stores a reader object into activeReader (opcode -8), which
 * isReaderReady and hasNfcAdapter later hand to their own programs. The init block fills byteTable
 * and charTable before any runner can read them, and the int fields carry values between opcodes
 * and between calls.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders

import android.content.Context
import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfc.isCurrentModel
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReaderEnableReader1
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AndroidReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.DorvovanReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.DspreadReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.FeitianReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.KozenReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.MelveliaReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.MockReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.NewlandReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.SunmiPayReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.TelpoReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.TianyuReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1Reader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1Reader1
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV2Reader
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import reader.InternalReaderinitReader11
import reader.InternalReaderonDeclinedOutcome1
import reader.InternalReaderonMessage1

/**
 * Being a Kotlin object, every field below is a single value shared by all callers in the process,
 * and the init block runs once, on first access to any member. That first access is what
 * guarantees byteTable exists before any decodeBytes call.
 */
object NfcManager {

    // Counters stepped on every decode call; their parity only picks dead branches.
    private var decodeFlag = 0
    /**
     * decodeCounter starts at 1 and is only read by the shown code. decryptString and decodeChars
     * add 73, 29, 3 or 45 to it and store the sum modulo 128 in decodeFlag. While it holds 1,
     * those sums are 74, 30, 4 and 46, all even, so every odd-parity branch is skipped.
     */
    private var decodeCounter = 1
    private var decodeState = 0
    /**
     * Holds the source chars for decodeChars, indexed from that method's start argument. It is
     * dereferenced with !!, so initCharKeys must have assigned it before any program reaches
     * opcode -52.
     */
    private var charTable: CharArray? = null
    /**
     * Written by setupNfc (opcode -8) and createReader (opcode -200), and handed to programs by
     * isReaderReady, hasNfcAdapter and createReader (opcodes -2 and -4). It stays null until one
     * of the writers has run, and programs receive that null as an ordinary object.
     */
    private var activeReader: NfcReader? = null
    /**
     * Key table for decodeBytes, sized to 4436 bytes by initDataBytes. Fixed positions in it, such
     * as 3004, 31, 144, 43, 36, 25, 2833 and 3024, are read as xorKey seeds, and others are read
     * as running differences. Moving any byte therefore changes the text decoded at several call
     * sites. Being lateinit, any read before initDataBytes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var byteTable: ByteArray
    /**
     * Passed unchanged to VasState.decodeValue for every char that decodeChars produces.
     */
    private var decodeKey2 = 0L
    /**
     * decryptString uses it twice: XORed with a fixed constant as the key for prepareChars, and as
     * is for each decodeChar call.
     */
    private var stringKey = 0L
    private var initCounter = 0
    private var initFlag = 0
    private var branchCounter = 0
    private var branchFlag = 0

    // Fields of the other pieces of this class.
    private var decodeKey: Int = 0
    /**
     * charSeed and charMask are assigned together with charTable in initCharKeys.
     */
    private var charSeed = 0L
    private var charMask = 0L
    private var stateFlag = 0
    /**
     * mode and lastStatus carry ints between program runs. setupNfc writes mode at -22 and
     * lastStatus at -13, and reads them back at -12 and -21. runNfcScript writes mode and reads
     * lastStatus, while runNfcScriptChecked does the reverse. Because NfcManager is an object, a
     * value one run writes is what the next run reads.
     */
    private var mode = 0
    private var lastStatus = 0
    /**
     * cachedCode and cachedStatus link isReaderReady and hasNfcAdapter. isReaderReady stores into
     * cachedStatus (-11) and hands back cachedCode (-10). hasNfcAdapter stores both (-18 and -11)
     * and hands both back (-17 and -10). The result of one call can therefore depend on whether
     * the other ran first.
     */
    private var cachedCode: Int = 0
    private var cachedStatus: Int = 0
    private var primaryLong: Long = 0L
    private var secondaryLong: Long = 0L
    private var spareInt: Int = 0
    private var seed: Long = 0L
    private var counter: Int = 0
    private var storedLong = 0L
    private var markerLong = 0L
    private var stateIndex = 0
    private var stateOffset = 0
    /**
     * Used only by createReader, crosswise: -208 stores savedIntFirst and -220 hands it back,
     * while -221 stores savedIntSecond and -207 hands it back.
     */
    private var savedIntFirst = 0
    private var savedIntSecond = 0

    /**
     * initDataBytes must run first, because every decoding path reads the lateinit byteTable.
     * initCharKeys comes next and supplies the charTable that decodeChars dereferences with !!.
     */
    init {
        decodeState = 0
        initDataBytes()
        initCounter = 0
        initFlag = 1
        branchCounter = 0
        branchFlag = 1
        initCharKeys()
        // With initCounter reset to 0 just above, step is 119, so initFlag ends at 119 (119 modulo
        // 128) and parity is 1.
        val step = initCounter + 119
        initFlag = step % 128
        val parity = step % 2
    }

    /**
     * Writes its plain string into result[0]. prepareChars builds a working char array from the
     * input, a key made of stringKey XORed with a constant, and the caller's offset. Positions 0
     * to 3 of that array are a key block. Only positions 4 onward become the output, so an array
     * shorter than four chars makes the String constructor at the end throw
     * StringIndexOutOfBoundsException.
     */
    private inline fun decryptString(s: String?, offset: Int, result: Array<Any?>) {
        val check = 2 % 2
        val chars = s?.toCharArray()
        val outcome = InternalReaderonDeclinedOutcome1()
        val decoded = InternalReaderonDeclinedOutcome1.prepareChars(stringKey xor 0x2352afcd87350586L, chars, offset)
        // Starting at 4 skips the key block. outcome.offset receives each char's distance from
        // position 4, and decodeChar gets it as its position argument.
        outcome.index = 4
        val step = decodeCounter + 73
        decodeFlag = step % 128
        if (step % 2 != 0) {
            val filler = 3 % 5
        }
        // The first four chars are the key block; each following char is mixed with one of them.
        while (outcome.index < decoded.size) {
            // For example, at index 6 the offset is 2 and the char is XORed with the key char
            // decoded[2] (6 % 4) before decodeChar runs. The key chars themselves are never
            // rewritten, so every later char sees the same four.
            outcome.offset = outcome.index - 4
            decoded[outcome.index] = InternalReaderinitReader11.decodeChar(
                decoded[outcome.index].code xor decoded[outcome.index % 4].code, outcome.offset, stringKey
            )
            // outcome.index is changed only by this call, so the loop relies on advance to step it
            // forward and end the loop.
            InternalReaderinitReader11.advance(outcome, outcome)
        }
        val text = String(decoded, 4, decoded.size - 4)
        // While decodeCounter holds 1, endStep is 30, which is even, so the throw below is skipped
        // and decodeFlag becomes 30.
        val endStep = decodeCounter + 29
        decodeFlag = endStep % 128
        if (endStep % 2 != 0) {
            throw NullPointerException()
        }
        // The result goes out through a one-element array, the same out-parameter form used by
        // decodeChars and decodeBytes. Callers read result[0] and cast it to String.
        result[0] = text
    }

    /**
     * Builds a string of len chars from charTable[start] through charTable[start + len - 1]. For
     * example, start 10 and len 3 read positions 10, 11 and 12. Each char becomes a code through
     * AmpReaderEnableReader1.toCode, and VasState.decodeValue mixes that code with its index,
     * decodeKey2 and the key char into a Long. len 0 yields an empty string, and a range past the
     * end of charTable throws ArrayIndexOutOfBoundsException.
     */
    private inline fun decodeChars(start: Int, len: Int, key: Char, result: Array<Any?>) {
        val check = 2 % 2
        val message = InternalReaderonMessage1()
        val values = LongArray(len)
        message.index = 0
        while (message.index < len) {
            val step = decodeCounter + 3
            decodeFlag = step % 128
            val parity = step % 2
            val index = message.index
            values[index] = VasState.decodeValue(
                AmpReaderEnableReader1.toCode(charTable!![start + index]), index,
                decodeKey2, key
            )
            // message.index is changed only here, so both loops depend on advance stepping it
            // forward.
            WiseasyV1Reader1.advance(message, message)
            val nextStep = decodeCounter + 45
            decodeFlag = nextStep % 128
            if (nextStep % 2 != 0) {
                val filler = 4 % 4
            }
        }
        val chars = CharArray(len)
        // Reset to 0 because the same message object carries the index for the second pass.
        message.index = 0
        while (message.index < len) {
            // toInt followed by toChar keeps only the low 16 bits. For example, a decoded value of
            // 0x10041 becomes the char U+0041.
            chars[message.index] = values[message.index].toInt().toChar()
            WiseasyV1Reader1.advance(message, message)
        }
        result[0] = String(chars)
    }

    /**
     * Writes a string of 2828 - length bytes to result[0]. The first byte is 118 - xorKey. Each
     * later byte is the previous running value minus byteTable[index], where index starts at 4424
     * - start and is incremented before every read. A string of n bytes therefore reads table
     * positions 4425 - start through 4423 - start + n. Only the low eight bits of each running
     * value are kept.
     */
    private fun decodeBytes(length: Int, xorKey: Byte, start: Int, result: Array<Any?>) {
        // For example, length 2812 with start 1594 gives size 16 and an initial index of 2830, so
        // positions 2831 to 2845 are read, which is 15 reads for 16 bytes.
        var index = 4424 - start
        // xorKey is a signed byte from -128 to 127, so value lies between -9 and 246 before toByte
        // wraps it. For example, xorKey 10 gives 108.
        var value = 118 - xorKey
        val size = 2828 - length
        val table = byteTable
        val decoded = ByteArray(size)
        var position: Int
        if (table == null) {
            position = 0
            value = index + -size
        } else {
            position = 0
        }
        while (true) {
            // toByte keeps the low eight bits, so a running value of -3 is stored as 0xFD and
            // becomes the char U+00FD.
            decoded[position] = value.toByte()
            index++
            if (++position == size) {
                // Each byte becomes the char with the same low eight bits.
                result[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // The table holds differences, not chars, so changing one table byte alters that char
            // and every later char of the same string. With length 2827 the size is 1, the method
            // returns before this line, and the single char depends on xorKey alone.
            value += -table!![index]
        }
    }

    // Copies the fixed-size ISO-8859-1 data into the byte table and sets its key.
    internal fun initDataBytes() {
        val data: String = ""
        val size = 4436
        val source: ByteArray = data.toByteArray(Charsets.ISO_8859_1)
        val offset = 0
        // coerceAtLeast(size + offset) grows the table only for a positive offset. With offset 0
        // the table is exactly 4436 bytes, the size every fixed index used by decodeBytes relies
        // on.
        val bytes0 = ByteArray(size.coerceAtLeast((size + offset)))
        // Copies min(size, 4436) bytes, here 4436, into bytes0 at offset. System.arraycopy needs
        // the source to hold at least that many bytes.
        System.arraycopy(source, 0, bytes0, offset, if(size - 0 < 4436) size - 0 else 4436)
        this.byteTable = bytes0
        // decodeKey 153 (0x99) shares no bits with the constants it is ORed with later. 153 or
        // 0xa62 is 2811, or 0xa60 is 2809, or 0xa64 is 2813, or 0xa66 is 2815, and or 0x540 is
        // 1497. A length of 2811 therefore decodes 17 chars, and a start of 1497 begins reading at
        // position 2928.
        this.decodeKey = 153
    }

    /**
     * Called from the init block after initDataBytes. decodeChars needs charTable assigned here
     * before any program reaches opcode -52.
     */
    @JvmStatic
    internal fun initCharKeys() {
        charMask = -2248492834741851673L
        charTable = charArrayOf()
        charSeed = 1691170718313031889L
    }

    // Decodes the script into opcodes and runs them on a CardOption. Errors raised while
    // running steps 26 to 30 are handed to the script itself instead of being thrown.
    private fun runNfcScript(scriptName: String): Boolean {
        // option is the interpreter built around this object and the name. Every opcode below goes
        // through its execute, and all values pass between host code and program through its
        // fields.
        val option = CardOption(this, scriptName)
        val table = byteTable!!
        val textSeed = table[3004]
        val textLengthSeed = table[3]
        val textOut = arrayOfNulls<Any>(1)
        // Length 2712 gives a 116-char program text. The start is table[3] + 1, so the first table
        // read is at 4424 - table[3], a position that itself depends on the table.
        decodeBytes(2712, textSeed, textLengthSeed + 1, textOut)
        val programText = textOut[0] as String
        // Length 2827 yields a single char with no table read: 118 - (table[3004] + 1), which
        // modulo 256 is always one less than the program text's first byte. That holds even when
        // table[3004] is 127, because toByte wraps 128 to -128 and 118 + 128 is 246, one below
        // 247.
        val argumentSeed = (table[3004] + 1).toByte()
        val sharedKey = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, argumentSeed, sharedKey, argumentOut)
        val programArgument = argumentOut[0] as String
        val classNameId = 2812
        // Looks up, by reflection, a method whose owner class, name and parameter type are decoded
        // strings of 16, 5 and 16 chars. It is invoked on programText with the one-char argument,
        // and the result must be an array or the cast throws ClassCastException.
        val programParts = try {
            val splitArgs = arrayOf<Any?>(programArgument)
            val ownerSeed = table[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, ownerSeed, sharedKey, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodSeed = table[144]
            val methodOut = arrayOfNulls<Any>(1)
            // The start depends on the seed byte itself. A seed of 0 gives 0x628 (1576), so
            // reading starts at position 2849; a negative seed keeps the int negative and moves
            // the reads toward the end of the table.
            decodeBytes(2823, methodSeed, methodSeed.toInt() or 0x628, methodOut)
            val methodName = methodOut[0] as String
            val parameterSeed = table[31]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, parameterSeed, sharedKey, parameterOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(parameterOut[0] as String))
            ownerClass.getMethod(methodName, *parameterTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (thrown: Throwable) {
            // Invoked methods report their own exceptions wrapped in InvocationTargetException.
            // Rethrowing the cause surfaces the original exception, while a lookup failure without
            // a cause is rethrown as it is.
            throw thrown.cause ?: thrown
        }
        // One int per part, in the same order; the loop below indexes opcodes by position, so the
        // order of the parts is the order of execution.
        val opcodes = IntArray(programParts.size)
        var index = 0
        while (index < programParts.size) {
            val part = programParts[index]
            // Each part is turned into an int in two reflective steps. First, a static method
            // named by a 7-char decoded string on a 17-char decoded class takes the part and
            // returns an object. Second, a no-argument method named by an 8-char string, called on
            // that object, returns the Int. The names are decoded again for every part.
            val value = try {
                val parseArgs = arrayOf<Any?>(part)
                val key = decodeKey
                val currentTable = byteTable!!
                val numberSeed = currentTable[31]
                val numberKey = 1575
                val numberOut = arrayOfNulls<Any>(1)
                // With decodeKey 153 this length is 2811, giving 17 chars. The value and numberKey
                // 1575 match the call at the valueClass lookup, so the same class name is decoded
                // twice.
                decodeBytes((key or 0xa62).toShort().toInt(), numberSeed, numberKey, numberOut)
                val numberClass = Class.forName(numberOut[0] as String)
                val parseSeed = currentTable[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseSeed, parseSeed.toInt() or 0x617, parseOut)
                val parseName = parseOut[0] as String
                val argumentTypeSeed = currentTable[31]
                val argumentTypeOut = arrayOfNulls<Any>(1)
                decodeBytes(classNameId, argumentTypeSeed, sharedKey, argumentTypeOut)
                val argumentTypes = arrayOf<Class<*>>(Class.forName(argumentTypeOut[0] as String))
                val parsed = numberClass.getMethod(parseName, *argumentTypes).invoke(null, *parseArgs)
                val valueClassSeed = currentTable[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), valueClassSeed, numberKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val unboxSeed = currentTable[36]
                val unboxOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, unboxSeed, 1553, unboxOut)
                // The cast unboxes the reflected result; a null or non-Int result throws before
                // opcodes is filled.
                valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            opcodes[index] = value
            index++
        }
        // position indexes opcodes. A result the when does not list just moves to next, and each
        // listed negative result is a jump, a host action or a return. A jump uses continue, which
        // also skips position = next, so the jump target is used as is.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (option.execute(opcodes[position])) {
                    -15 -> {
                        position = 30
                        continue
                    }
                    -14 -> {
                        // -14 branches on execute(104): a nonzero intResult jumps to 23, zero
                        // jumps to 1.
                        option.execute(104)
                        if (option.intResult != 0) {
                            position = 23
                            continue
                        }
                        position = 1
                        continue
                    }
                    -13 -> {
                        // Argument passing seen throughout: stackOffset is set to the argument
                        // count and execute(3) is called. Each execute(4) then leaves the next
                        // object in objectRegister, and each execute(13) the next int in
                        // intResult. Here one object is read and its hashCode goes back through
                        // stackOffset and execute(14); a null object fails at the !!.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.stackOffset = option.objectRegister!!.hashCode()
                        option.execute(14)
                    }
                    -12 -> {
                        // -12 throws whatever execute(6) leaves in objectRegister. A non-Throwable
                        // there throws ClassCastException instead, and either one is still subject
                        // to the recovery range below.
                        option.execute(6)
                        throw option.objectRegister as Throwable
                    }
                    -11 -> {
                        position = 31
                        continue
                    }
                    -10 -> {
                        position = 33
                        continue
                    }
                    -9 -> {
                        option.execute(11)
                        // -9 continues at 21 when execute(11) reports 0, and falls through to the
                        // next position otherwise.
                        if (option.intResult == 0) {
                            position = 21
                            continue
                        }
                    }
                    -8 -> {
                        // -8 reads one int into mode; a later -7 of runNfcScriptChecked or -12 of
                        // setupNfc hands it back.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        mode = option.intResult
                    }
                    -7 -> {
                        // -7 hands back lastStatus, which runNfcScriptChecked and setupNfc write,
                        // so the value depends on which of them ran last.
                        option.stackOffset = lastStatus
                        option.execute(14)
                    }
                    -6 -> {
                        option.execute(122)
                        // -6 ends the run: execute(122) decides the outcome, and any nonzero
                        // intResult means true.
                        return option.intResult != 0
                    }
                    -5 -> {
                        position = 12
                        continue
                    }
                    -4 -> {
                        position = 10
                        continue
                    }
                    -3 -> {
                        // -3 reads two objects, left first, and calls a static reflective method
                        // with two parameters. Both parameter types are decoded with the same
                        // start, 1497. The Boolean result goes back to the program as 1 or 0, and
                        // a non-Boolean result throws ClassCastException.
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val left = option.objectRegister
                        option.execute(4)
                        val right = option.objectRegister
                        val matches = try {
                            val compareArgs = arrayOf<Any?>(left, right)
                            val currentTable = byteTable!!
                            val compareClassSeed = currentTable[25]
                            val compareClassOut = arrayOfNulls<Any>(1)
                            decodeBytes(2798, compareClassSeed, 1546, compareClassOut)
                            val compareClass = Class.forName(compareClassOut[0] as String)
                            val compareNameSeed = currentTable[2833]
                            val compareNameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2820, compareNameSeed, 1235, compareNameOut)
                            val compareName = compareNameOut[0] as String
                            val firstTypeSeed = currentTable[31]
                            val key = decodeKey
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(classNameId, firstTypeSeed, (key or 0x540).toShort().toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeSeed = currentTable[31]
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(classNameId, secondTypeSeed, (key or 0x540).toShort().toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            // invoke with a null receiver works only because the method is static.
                            // An instance method would throw NullPointerException, which the
                            // unwrapping below rethrows.
                            if (compareClass.getMethod(compareName, firstType, secondType)
                                    .invoke(null, *compareArgs) as Boolean) 1 else 0
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        option.stackOffset = matches
                        option.execute(14)
                    }
                    -2 -> {
                        // -2 reads a public static field: the owner class is decoded with start
                        // 1253, and the field name (12 chars) with a start taken from table[43].
                        // get(null) works only for static fields, and the value goes back through
                        // inputObject and execute(2).
                        val currentTable = byteTable!!
                        val fieldOwnerSeed = currentTable[2833]
                        val fieldOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, fieldOwnerSeed, 1253, fieldOwnerOut)
                        val fieldOwner = Class.forName(fieldOwnerOut[0] as String)
                        val fieldNameSeed = currentTable[3053]
                        val fieldNameKey = currentTable[43].toInt()
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        decodeBytes(2816, fieldNameSeed, fieldNameKey, fieldNameOut)
                        option.inputObject = fieldOwner.getField(fieldNameOut[0] as String).get(null)
                        option.execute(2)
                    }
                    -1 -> {
                        position = 5
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            } catch (thrown: Throwable) {
                // next is position + 1, so only failures at positions 25 to 29 are recovered. For
                // example, a failure at position 27 has next 28, and the throwable is handed to
                // the program through inputObject and execute(110) before execution resumes at 22.
                // Failures elsewhere, including an unrecovered throw from -12, leave the method.
                if (next < 26 || next > 30) {
                    throw thrown
                }
                option.inputObject = thrown
                option.execute(110)
                position = 22
            }
        }
    }

    // Decodes the script into opcodes and runs them on a CardOption; any error is thrown.
    private fun runNfcScriptChecked(scriptName: String): Boolean {
        // Same decoding path as runNfcScript, but with a different program text and opcode map,
        // and with no recovery around the loop, so any failure propagates to the caller.
        val option = CardOption(this, scriptName)
        val table = byteTable!!
        val textSeed = table[3004]
        val textOut = arrayOfNulls<Any>(1)
        // Length 2716 gives 112 chars, and start 226 makes the reads begin at position 4199.
        decodeBytes(2716, textSeed, 226, textOut)
        val programText = textOut[0] as String
        // Same single-char argument as in runNfcScript: one below the program text's first byte,
        // modulo 256.
        val argumentSeed = (table[3004] + 1).toByte()
        val sharedKey = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, argumentSeed, sharedKey, argumentOut)
        val programArgument = argumentOut[0] as String
        val classNameId = 2812
        val memberNameId = 2823
        // The unwrapping in the catch below lets the original exception from the invoked method
        // reach the caller.
        val programParts = try {
            val splitArgs = arrayOf<Any?>(programArgument)
            val ownerSeed = table[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, ownerSeed, sharedKey, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodSeed = table[144]
            val methodOut = arrayOfNulls<Any>(1)
            // memberNameId 2823 decodes 5 chars here; the same length is reused for the field name
            // at -2 with a different seed and start.
            decodeBytes(memberNameId, methodSeed, methodSeed.toInt() or 0x628, methodOut)
            val methodName = methodOut[0] as String
            val parameterSeed = table[31]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, parameterSeed, sharedKey, parameterOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(parameterOut[0] as String))
            ownerClass.getMethod(methodName, *parameterTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
        // Parts are converted in order by the same two reflective steps as in runNfcScript.
        val opcodes = IntArray(programParts.size)
        var index = 0
        while (index < programParts.size) {
            val part = programParts[index]
            val value = try {
                val parseArgs = arrayOf<Any?>(part)
                val key = decodeKey
                val currentTable = byteTable!!
                val numberSeed = currentTable[31]
                val numberKey = 1575
                val numberOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), numberSeed, numberKey, numberOut)
                val numberClass = Class.forName(numberOut[0] as String)
                val parseSeed = currentTable[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseSeed, parseSeed.toInt() or 0x617, parseOut)
                val parseName = parseOut[0] as String
                val argumentTypeSeed = currentTable[31]
                val argumentTypeOut = arrayOfNulls<Any>(1)
                decodeBytes(classNameId, argumentTypeSeed, sharedKey, argumentTypeOut)
                val argumentTypes = arrayOf<Class<*>>(Class.forName(argumentTypeOut[0] as String))
                val parsed = numberClass.getMethod(parseName, *argumentTypes).invoke(null, *parseArgs)
                val valueClassSeed = currentTable[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), valueClassSeed, numberKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val unboxSeed = currentTable[36]
                val unboxOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, unboxSeed, 1553, unboxOut)
                valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            opcodes[index] = value
            index++
        }
        // The loop has no try, so any exception from execute or from a host action ends the
        // method.
        var position = 0
        while (true) {
            val next = position + 1
            // Results not listed fall through to position = next. Each listed jump uses continue
            // so that next is not applied.
            when (option.execute(opcodes[position])) {
                -14 -> {
                    position = 1
                    continue
                }
                -13 -> {
                    position = 32
                    continue
                }
                -12 -> {
                    // -12 and -9 both branch on execute(17): zero jumps to 31 or 19 respectively,
                    // and nonzero falls through to the next position.
                    option.execute(17)
                    if (option.intResult == 0) {
                        position = 31
                        continue
                    }
                }
                -11 -> {
                    position = 8
                    continue
                }
                -10 -> {
                    position = 20
                    continue
                }
                -9 -> {
                    option.execute(17)
                    if (option.intResult == 0) {
                        position = 19
                        continue
                    }
                }
                -8 -> {
                    // -8 stores the int argument into lastStatus, the reverse of runNfcScript,
                    // which stores into mode.
                    option.stackOffset = 1
                    option.execute(3)
                    option.execute(13)
                    lastStatus = option.intResult
                }
                -7 -> {
                    // -7 hands back mode, which runNfcScript and setupNfc write.
                    option.stackOffset = mode
                    option.execute(14)
                }
                -6 -> {
                    // -6 returns true for any nonzero intResult from execute(122).
                    option.execute(122)
                    return option.intResult != 0
                }
                -5 -> {
                    position = 21
                    continue
                }
                -4 -> {
                    position = 10
                    continue
                }
                -3 -> {
                    // -3 follows runNfcScript's -3: two objects are compared by a reflected static
                    // Boolean method, and 1 or 0 goes back.
                    option.stackOffset = 2
                    option.execute(3)
                    option.execute(4)
                    val left = option.objectRegister
                    option.execute(4)
                    val right = option.objectRegister
                    val matches = try {
                        val compareArgs = arrayOf<Any?>(left, right)
                        val currentTable = byteTable!!
                        val compareClassSeed = currentTable[25]
                        val compareClassOut = arrayOfNulls<Any>(1)
                        decodeBytes(2798, compareClassSeed, 1546, compareClassOut)
                        val compareClass = Class.forName(compareClassOut[0] as String)
                        val compareNameSeed = currentTable[2833]
                        val compareNameOut = arrayOfNulls<Any>(1)
                        decodeBytes(2820, compareNameSeed, 1235, compareNameOut)
                        val compareName = compareNameOut[0] as String
                        val firstTypeSeed = currentTable[31]
                        val key = decodeKey
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, firstTypeSeed, (key or 0x540).toShort().toInt(), firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeSeed = currentTable[31]
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, secondTypeSeed, (key or 0x540).toShort().toInt(), secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        if (compareClass.getMethod(compareName, firstType, secondType)
                                .invoke(null, *compareArgs) as Boolean) 1 else 0
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    option.stackOffset = matches
                    option.execute(14)
                }
                -2 -> {
                    // Unlike runNfcScript's -2, the field name here is decoded with length 2823 (5
                    // chars) and the fixed start 1228.
                    val currentTable = byteTable!!
                    val fieldOwnerSeed = currentTable[2833]
                    val fieldOwnerOut = arrayOfNulls<Any>(1)
                    decodeBytes(classNameId, fieldOwnerSeed, 1253, fieldOwnerOut)
                    val fieldOwner = Class.forName(fieldOwnerOut[0] as String)
                    val fieldNameSeed = currentTable[3053]
                    val fieldNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(memberNameId, fieldNameSeed, 1228, fieldNameOut)
                    option.inputObject = fieldOwner.getField(fieldNameOut[0] as String).get(null)
                    option.execute(2)
                }
                -1 -> {
                    position = 5
                    continue
                }
                else -> {
                }
            }
            // Reached only when the when did not continue.
            position = next
        }
    }

    // Decodes an opcode list from an encoded string and runs it on a CardOption interpreter.
    @JvmStatic
    fun isReaderReady(): Boolean {
        // Uses the no-argument CardOption, so the program receives no context or flag. Its inputs
        // are activeReader (-2) and the cached ints.
        val loader = CardOption()
        val bytes = byteTable
        val programKey = bytes[3004]
        var outcome = true
        val programOut = arrayOfNulls<Any>(1)
        // Length 2634 gives a 194-char program text, and start 419 makes the reads begin at
        // position 4006.
        decodeBytes(2634, programKey, 419, programOut)
        val programText = programOut[0] as String
        // The one-char argument is again one below the program text's first byte, modulo 256.
        val separatorKey = (bytes[3004] + 1).toByte()
        val sharedArg = 1594
        val separatorOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, separatorKey, sharedArg, separatorOut)
        val separator = separatorOut[0] as String
        val stringClassKey = 2812
        val javascriptClass: Array<*>
        try {
            // This array is the argument list for the reflected call; the program text itself is
            // the receiver.
            val splitArgs = arrayOf<Any?>(separator)
            val ownerKey = bytes[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(stringClassKey, ownerKey, sharedArg, ownerOut)
            val owner = Class.forName(ownerOut[0] as String)
            val nameKey = bytes[144]
            val nameOut = arrayOfNulls<Any>(1)
            // Every value of seed or 0x628 fits in a Short: a seed of 0 to 127 gives at most
            // 0x67F, and a negative seed gives a small negative int. So toShort().toInt() never
            // changes it.
            decodeBytes(2823, nameKey, (nameKey.toInt() or 0x628).toShort().toInt(), nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramKey = bytes[31]
            val paramOut = arrayOfNulls<Any>(1)
            decodeBytes(stringClassKey, paramKey, sharedArg, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // The result must be an Array, or the cast throws ClassCastException.
            javascriptClass = owner.getMethod(methodName, *paramTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (e1: Throwable) {
            throw e1.cause ?: e1
        }
        // whitelistedHosts receives one opcode per element of javascriptClass, in the same order,
        // and the loop below runs them.
        val whitelistedHosts = IntArray(javascriptClass.size)
        var index = 0
        while (index < javascriptClass.size) {
            val element = javascriptClass[index]
            val intValue: Int
            try {
                // Each element goes through the same two reflective steps as in the other runners:
                // a static parse on a 17-char decoded class, then a no-argument method returning
                // the Int.
                val parseArgs = arrayOf<Any?>(element)
                val mask = decodeKey
                val elementBytes = byteTable
                val parserKey = elementBytes[31]
                val valueKey = 1575
                val parserOut = arrayOfNulls<Any>(1)
                // For example, a decodeKey of 0x100 gives 0xB62 (2914).
                decodeBytes((mask or 0xa62).toShort().toInt(), parserKey, valueKey, parserOut)
                val parser = Class.forName(parserOut[0] as String)
                val parseNameKey = elementBytes[43]
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseNameKey, (parseNameKey.toInt() or 0x617).toShort().toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = elementBytes[31]
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(stringClassKey, paramKey, sharedArg, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                val parsed = parser.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val valueClassKey = elementBytes[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((mask or 0xa62).toShort().toInt(), valueClassKey, valueKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameKey = elementBytes[36]
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, valueNameKey, 1553, valueNameOut)
                // The Int cast unboxes; a null result throws before the opcode is stored.
                intValue = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            whitelistedHosts[index] = intValue
            index++
        }
        // cursor = nextCursor sits after the try, so both normal steps and recovered failures
        // continue through nextCursor, which some branches overwrite before falling through.
        var cursor = 0
        while (true) {
            // var, because -22 and -20 replace it with their fall-through target and the catch
            // replaces it with its resume point.
            var nextCursor = cursor + 1
            try {
                when (loader.execute(whitelistedHosts[cursor])) {
                    -23 -> {
                        cursor = 51
                        continue
                    }
                    -22 -> {
                        // flag != 0 && flag == 1 holds only for 1. A flag of 1 jumps to 30, and
                        // any other value continues at 8 through nextCursor.
                        loader.execute(104)
                        val flag = loader.intResult
                        nextCursor = 8
                        if (flag != 0 && flag == 1) {
                            cursor = 30
                            continue
                        }
                    }
                    -21 -> {
                        cursor = 46
                        continue
                    }
                    -20 -> {
                        // Like -22: a flag of 1 jumps to 13, and any other value continues at 26.
                        loader.execute(104)
                        val flag = loader.intResult
                        nextCursor = 26
                        if (flag != 0 && flag == 1) {
                            cursor = 13
                            continue
                        }
                    }
                    -19 -> {
                        // -19 hands back the hashCode of one object argument; a null argument
                        // fails at the !!.
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(4)
                        loader.stackOffset = loader.objectRegister!!.hashCode()
                        loader.execute(14)
                    }
                    -18 -> {
                        cursor = 6
                        continue
                    }
                    -17 -> {
                        cursor = 41
                        continue
                    }
                    -16 -> {
                        loader.execute(17)
                        if (loader.intResult == 0) {
                            cursor = 39
                            continue
                        }
                    }
                    -15 -> {
                        // -15 throws the object from execute(6). The catch below may recover it if
                        // nextCursor lies in a guarded range.
                        loader.execute(6)
                        throw loader.objectRegister as Throwable
                    }
                    -14 -> {
                        cursor = 47
                        continue
                    }
                    -13 -> {
                        cursor = 49
                        continue
                    }
                    -12 -> {
                        loader.execute(17)
                        if (loader.intResult == 0) {
                            cursor = 24
                            continue
                        }
                    }
                    -11 -> {
                        // -11 stores an int argument into cachedStatus; hasNfcAdapter reads it
                        // back at its -10.
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(13)
                        cachedStatus = loader.intResult
                    }
                    -10 -> {
                        // -10 hands back cachedCode, which only hasNfcAdapter writes in the shown
                        // code, so its value depends on an earlier hasNfcAdapter call.
                        loader.stackOffset = cachedCode
                        loader.execute(14)
                    }
                    -9 -> {
                        cursor = 1
                        continue
                    }
                    -8 -> {
                        cursor = 15
                        continue
                    }
                    -7 -> {
                        // outcome starts true and is cleared only when execute(122) gives 0, so
                        // the result equals intResult != 0.
                        loader.execute(122)
                        if (loader.intResult == 0) {
                            outcome = false
                        }
                        return outcome
                    }
                    -6 -> {
                        // -6 casts one object argument to NfcReader, so a null or another type
                        // throws. The call resolves to NfcReader's own isAvailable, not the String
                        // extension below, because the receiver is an NfcReader.
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(4)
                        loader.stackOffset = if ((loader.objectRegister as NfcReader).isAvailable()) 1 else 0
                        loader.execute(14)
                    }
                    -5 -> {
                        cursor = 52
                        continue
                    }
                    -4 -> {
                        cursor = 54
                        continue
                    }
                    -3 -> {
                        // cursor is set to 5 before execute(5). A zero intResult continues at 5;
                        // otherwise cursor = nextCursor below replaces the 5 with cursor + 1.
                        cursor = 5
                        loader.execute(5)
                        if (loader.intResult == 0) {
                            continue
                        }
                    }
                    -2 -> {
                        // -2 passes activeReader, which is null until setupNfc or createReader has
                        // assigned it.
                        loader.inputObject = activeReader
                        loader.execute(2)
                    }
                    -1 -> {
                        cursor = 10
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e1: Throwable) {
                // nextCursor 27 to 30 resumes at 25, and 42 to 46 resumes at 40; anything else is
                // rethrown. For example, a failure at cursor 43 has nextCursor 44 and resumes at
                // 40 after the throwable reaches the program through execute(110).
                if (nextCursor >= 27 && nextCursor <= 30) {
                    nextCursor = 25
                } else {
                    if (nextCursor < 42 || nextCursor > 46) {
                        throw e1
                    }
                    nextCursor = 40
                }
                loader.inputObject = e1
                loader.execute(110)
            }
            cursor = nextCursor
        }
    }

    // Decodes an opcode list from an encoded string and runs it on a CardOption interpreter.
    @JvmStatic
    fun hasNfcAdapter(): Boolean {
        // Same structure as isReaderReady with its own program text and opcode map; it shares
        // cachedCode and cachedStatus with isReaderReady.
        val loader = CardOption()
        val bytes = byteTable
        val programKey = bytes[3004]
        var outcome = true
        val programOut = arrayOfNulls<Any>(1)
        // Length 2638 gives 190 chars, and start 608 makes the reads begin at position 3817.
        decodeBytes(2638, programKey, 608, programOut)
        val programText = programOut[0] as String
        val separatorKey = (bytes[3004] + 1).toByte()
        val sharedArg = 1594
        val separatorOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, separatorKey, sharedArg, separatorOut)
        val separator = separatorOut[0] as String
        val stringClassKey = 2812
        val javascriptClass: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(separator)
            val ownerKey = bytes[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(stringClassKey, ownerKey, sharedArg, ownerOut)
            val owner = Class.forName(ownerOut[0] as String)
            val nameKey = bytes[144]
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(2823, nameKey, (nameKey.toInt() or 0x628).toShort().toInt(), nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramKey = bytes[31]
            val paramOut = arrayOfNulls<Any>(1)
            decodeBytes(stringClassKey, paramKey, sharedArg, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // Exceptions from the invoked method arrive wrapped, and the catch below rethrows
            // their cause.
            javascriptClass = owner.getMethod(methodName, *paramTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (e1: Throwable) {
            throw e1.cause ?: e1
        }
        // One opcode per part, converted by the same parse-and-unbox reflection as elsewhere.
        val whitelistedHosts = IntArray(javascriptClass.size)
        var index = 0
        while (index < javascriptClass.size) {
            val element = javascriptClass[index]
            val intValue: Int
            try {
                val parseArgs = arrayOf<Any?>(element)
                val mask = decodeKey
                val elementBytes = byteTable
                val parserKey = elementBytes[31]
                val valueKey = 1575
                val parserOut = arrayOfNulls<Any>(1)
                decodeBytes((mask or 0xa62).toShort().toInt(), parserKey, valueKey, parserOut)
                val parser = Class.forName(parserOut[0] as String)
                val parseNameKey = elementBytes[43]
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseNameKey, (parseNameKey.toInt() or 0x617).toShort().toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = elementBytes[31]
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(stringClassKey, paramKey, sharedArg, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                val parsed = parser.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val valueClassKey = elementBytes[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((mask or 0xa62).toShort().toInt(), valueClassKey, valueKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameKey = elementBytes[36]
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, valueNameKey, 1553, valueNameOut)
                intValue = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            whitelistedHosts[index] = intValue
            index++
        }
        // Here cursor = nextCursor is inside the try, and the catch sets its own resume point, so
        // nextCursor matters only for normal steps and for matching the guarded range.
        var cursor = 0
        while (true) {
            var nextCursor = cursor + 1
            try {
                when (loader.execute(whitelistedHosts[cursor])) {
                    -25 -> {
                        cursor = 49
                        continue
                    }
                    -24 -> {
                        // -24: a flag of 1 jumps to 14, and any other value continues at 27
                        // through nextCursor.
                        loader.execute(104)
                        val flag = loader.intResult
                        nextCursor = 27
                        if (flag != 0 && flag == 1) {
                            cursor = 14
                            continue
                        }
                    }
                    -23 -> {
                        cursor = 44
                        continue
                    }
                    -22 -> {
                        // -22 always jumps: a nonzero intResult goes to 32, zero goes to 7.
                        loader.execute(104)
                        if (loader.intResult != 0) {
                            cursor = 32
                            continue
                        }
                        cursor = 7
                        continue
                    }
                    -21 -> {
                        cursor = 5
                        continue
                    }
                    -20 -> {
                        cursor = 43
                        continue
                    }
                    -19 -> {
                        // -19 and -12 continue at 42 and 25 when execute(17) or execute(11)
                        // reports 0, and fall through otherwise.
                        loader.execute(17)
                        if (loader.intResult == 0) {
                            cursor = 42
                            continue
                        }
                    }
                    -18 -> {
                        // -18 stores cachedStatus and -11 stores cachedCode; -17 and -10 hand them
                        // back. The write and read pairs cross, so the order in which the program
                        // runs these opcodes decides what it reads.
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(13)
                        cachedStatus = loader.intResult
                    }
                    -17 -> {
                        loader.stackOffset = cachedCode
                        loader.execute(14)
                    }
                    -16 -> {
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(4)
                        loader.stackOffset = loader.objectRegister!!.hashCode()
                        loader.execute(14)
                    }
                    -15 -> {
                        loader.execute(6)
                        throw loader.objectRegister as Throwable
                    }
                    -14 -> {
                        cursor = 50
                        continue
                    }
                    -13 -> {
                        cursor = 52
                        continue
                    }
                    -12 -> {
                        // execute(11) is the same kind of test -9 in runNfcScript uses.
                        loader.execute(11)
                        if (loader.intResult == 0) {
                            cursor = 25
                            continue
                        }
                    }
                    -11 -> {
                        // cachedCode written here is what isReaderReady's -10 later hands to its
                        // own program.
                        loader.stackOffset = 1
                        loader.execute(3)
                        loader.execute(13)
                        cachedCode = loader.intResult
                    }
                    -10 -> {
                        loader.stackOffset = cachedStatus
                        loader.execute(14)
                    }
                    -9 -> {
                        // -9 returns true unless execute(122) reports 0.
                        loader.execute(122)
                        if (loader.intResult == 0) {
                            outcome = false
                        }
                        return outcome
                    }
                    -8 -> {
                        cursor = 1
                        continue
                    }
                    -7 -> {
                        cursor = 12
                        continue
                    }
                    -6 -> {
                        cursor = 16
                        continue
                    }
                    -5 -> {
                        cursor = 45
                        continue
                    }
                    -4 -> {
                        cursor = 47
                        continue
                    }
                    -3 -> {
                        // -3 jumps to 4 on a zero result; a nonzero result falls through to cursor
                        // + 1.
                        loader.execute(5)
                        if (loader.intResult == 0) {
                            cursor = 4
                            continue
                        }
                    }
                    -2 -> {
                        // -2 passes activeReader, possibly null.
                        loader.inputObject = activeReader
                        loader.execute(2)
                    }
                    -1 -> {
                        cursor = 9
                        continue
                    }
                    else -> {
                    }
                }
                // Inside the try, so it is skipped when a failure is caught; the catch supplies
                // cursor = 26 instead.
                cursor = nextCursor
            } catch (e1: Throwable) {
                // Only nextCursor 28 to 32 (a failure at cursor 27 to 31) is recovered, resuming
                // at 26. For example, a failure at cursor 29 has nextCursor 30 and resumes at 26;
                // a failure at cursor 40 is rethrown.
                if (nextCursor < 28 || nextCursor > 32) {
                    throw e1
                }
                loader.inputObject = e1
                loader.execute(110)
                cursor = 26
            }
        }
    }

    /**
     * Runs the setup program on a CardOption built from context and isNfcRead passed as 1 or 0.
     * The program creates readers through createReader (-4), stores one into activeReader (-8),
     * and returns at -10. A Throwable raised by the program at -17, or any failure outside the
     * guarded steps, leaves the method.
     */
    @JvmStatic
    fun setupNfc(context: Context, isNfcRead: Boolean) {

        // The flag travels to the program as an int, so setupNfc's caller controls the preferSlot
        // value that -4 later passes to createReader.
        val cardOption = CardOption(context, if (isNfcRead) 1 else 0)
        // byteTable is lateinit, so it must be set before setupNfc, or this read throws
        // UninitializedPropertyAccessException.
        val table: ByteArray = byteTable
        val programOut = arrayOfNulls<Any>(1)
        // Length 2583 gives a 245-char program text, and start 852 makes the reads begin at
        // position 3573.
        decodeBytes(2583, table[3004], 852, programOut)
        val programText = programOut[0] as String?
        val keyCode: Int = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        // Length 2827 decodes a single char, one below the program text's first byte modulo 256.
        decodeBytes(2827, (table[3004] + 1).toByte(), keyCode, argumentOut)
        val methodArgument = argumentOut[0] as String?
        val typeCode: Int = 2812

        // Splits the decoded program text into its opcode elements.
        val rawOpcodes: Array<Any?> = try {
            val args = arrayOf<Any?>(methodArgument)
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(typeCode, table[31], keyCode, ownerOut)
            val clazz = Class.forName(ownerOut[0] as String)
            val nameByte = table[144]
            val nameOut = arrayOfNulls<Any>(1)
            // Every value of nameByte or 0x628 fits in a Short, so the conversion leaves it
            // unchanged.
            decodeBytes(2823, nameByte, (nameByte.toInt() or 0x628).toShort().toInt(), nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeBytes(typeCode, table[31], keyCode, typeOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
            @Suppress("UNCHECKED_CAST")
            clazz.getMethod(methodName, *parameterTypes).invoke(programText, *args) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts every element into its integer opcode.
        val opcodes = IntArray(rawOpcodes.size)
        for (index in rawOpcodes.indices) {
            val element = rawOpcodes[index]
            // Any exception from the reflective parse or unbox aborts setup before a single opcode
            // runs.
            opcodes[index] = try {
                val args = arrayOf<Any?>(element)
                val salt = decodeKey
                val bytes: ByteArray = byteTable
                val ownerKey: Int = 1575
                val parserOut = arrayOfNulls<Any>(1)
                decodeBytes((salt or 0xa62).toShort().toInt(), bytes[31], ownerKey, parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseByte = bytes[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseByte, (parseByte.toInt() or 0x617).toShort().toInt(), parseOut)
                val parseName = parseOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(typeCode, bytes[31], keyCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, *args)
                val valueOut = arrayOfNulls<Any>(1)
                decodeBytes((salt or 0xa62).toShort().toInt(), bytes[31], ownerKey, valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, bytes[36], 1553, getterOut)
                valueClass.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Interpreter loop: negative results of cardOption select the next step,
        // errors inside guarded step ranges jump to their handler step.
        var step: Int = 0
        // Each pass runs one opcode. Branches that continue skip both the failure handling and
        // step = nextStep; every other outcome reaches them.
        while (true) {
            var nextStep = step + 1
            var failure: Throwable? = null
            try {
                // The when covers -31 to -1; any other result falls through to the next step.
                when (cardOption.execute(opcodes[step])) {

                    -31 -> {
                        step = 64
                        continue
                    }

                    -30 -> {
                        // -30 always jumps: an intResult of 38 goes to 10, and any other value
                        // goes to 12. -26 below mirrors it with 33, where 33 goes to 12 and other
                        // values go to 10.
                        cardOption.execute(104)
                        step = if (cardOption.intResult != 38) 12 else 10
                        continue
                    }

                    -29 -> {
                        step = 59
                        continue
                    }

                    -28 -> {
                        // -28: nonzero jumps to 29, zero jumps to 1.
                        cardOption.execute(104)
                        step = if (cardOption.intResult != 0) 29 else 1
                        continue
                    }

                    -27 -> {
                        step = 54
                        continue
                    }

                    -26 -> {
                        cardOption.execute(104)
                        step = if (cardOption.intResult != 33) 10 else 12
                        continue
                    }

                    -25 -> {
                        step = 17
                        continue
                    }

                    -24 -> {
                        step = 51
                        continue
                    }

                    -23 -> {
                        // -23, -18, -14 and -5 share one shape: a zero result from execute(17),
                        // (5), (11) or (5) jumps, to 49, 39, 27 or 9 respectively, and nonzero
                        // falls through.
                        cardOption.execute(17)
                        if (cardOption.intResult == 0) {
                            step = 49
                            continue
                        }
                    }

                    -22 -> {
                        // -22 reads an int into mode and -13 reads one into lastStatus; -12 and
                        // -21 hand those back. These fields survive between calls, so a second
                        // setupNfc starts from values the first one left.
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(13)
                        mode = cardOption.intResult
                    }

                    -21 -> {
                        // lastStatus may also have been set by runNfcScriptChecked.
                        cardOption.stackOffset = lastStatus
                        cardOption.execute(14)
                    }

                    -20 -> {
                        step = 65
                        continue
                    }

                    -19 -> {
                        step = 67
                        continue
                    }

                    -18 -> {
                        cardOption.execute(5)
                        if (cardOption.intResult == 0) {
                            step = 39
                            continue
                        }
                    }

                    -17 -> {
                        // -17 throws the program's own Throwable. It is still matched against the
                        // guarded ranges below, so inside them the program gets it back.
                        cardOption.execute(6)
                        throw cardOption.objectRegister as Throwable
                    }

                    -16 -> {
                        step = 60
                        continue
                    }

                    -15 -> {
                        step = 62
                        continue
                    }

                    -14 -> {
                        // execute(11) gives the test value; only 0 leads to the jump.
                        cardOption.execute(11)
                        if (cardOption.intResult == 0) {
                            step = 27
                            continue
                        }
                    }

                    -13 -> {
                        // Written here and read back at -21 in a later step or call.
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(13)
                        lastStatus = cardOption.intResult
                    }

                    -12 -> {
                        cardOption.stackOffset = mode
                        cardOption.execute(14)
                    }

                    -11 -> {
                        step = 19
                        continue
                    }

                    -10 -> return

                    -9 -> {
                        step = 40
                        continue
                    }

                    -8 -> {
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(4)
                        // The nullable cast lets a null register clear activeReader instead of
                        // throwing.
                        activeReader = cardOption.objectRegister as NfcReader?
                    }

                    -7 -> {
                        step = 55
                        continue
                    }

                    -6 -> {
                        step = 57
                        continue
                    }

                    -5 -> {
                        cardOption.execute(5)
                        if (cardOption.intResult == 0) {
                            step = 9
                            continue
                        }
                    }

                    -4 -> {
                        // -4 reads a Context and then an int, in that order. The int becomes
                        // createReader's preferSlot, with nonzero meaning true. createReader runs
                        // its own program on a new CardOption, and its result, possibly null, goes
                        // back through inputObject and execute(2).
                        cardOption.stackOffset = 2
                        cardOption.execute(3)
                        cardOption.execute(4)
                        val readerContext = cardOption.objectRegister as Context
                        cardOption.execute(13)
                        // Exceptions from createReader propagate here and are subject to the
                        // guarded ranges of this loop.
                        cardOption.inputObject = createReader(readerContext, cardOption.intResult != 0)
                        cardOption.execute(2)
                    }

                    -3 -> {
                        // -3 reads two objects and calls a reflected static method with them; the
                        // returned value is discarded. The two parameter types are decoded with
                        // different starts, 1497 and 1594.
                        cardOption.stackOffset = 2
                        cardOption.execute(3)
                        cardOption.execute(4)
                        val first = cardOption.objectRegister
                        cardOption.execute(4)
                        val second = cardOption.objectRegister
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val bytes: ByteArray = byteTable
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeBytes(2798, bytes[25], 1546, ownerOut)
                            val owner = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2807, bytes[3024], 1517, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            // decodeKey or 0x540 is 1497 with decodeKey 153.
                            decodeBytes(typeCode, bytes[31], (decodeKey or 0x540).toShort().toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(typeCode, bytes[31], keyCode, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            owner.getMethod(methodName, firstType, secondType).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -2 -> {
                        // -2 hands the program the empty string as an object value.
                        cardOption.inputObject = ""
                        cardOption.execute(2)
                    }

                    -1 -> {
                        step = 14
                        continue
                    }

                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Caught here rather than handled in place, so that the range test below sees
                // nextStep as computed before the opcode ran.
                failure = e
            }

            if (failure != null) {
                // nextStep 35 to 40 (a failure at step 34 to 39) resumes at 28, and 52 to 54 at
                // 50. For example, a failure at step 53 has nextStep 54 and resumes at 50 after
                // execute(110) hands the throwable to the program. Failures elsewhere are
                // rethrown.
                nextStep = when (nextStep) {
                    in 35..40 -> 28
                    in 52..54 -> 50
                    else -> throw failure
                }
                cardOption.inputObject = failure
                cardOption.execute(110)
            }
            // For a recovered failure this is the resume step chosen above; otherwise it is step +
            // 1.
            step = nextStep
        }
    }

    // Decodes an instruction list, then runs it step by step on a CardOption until a step returns the reader.
    @JvmStatic
    fun createReader(context: Context, preferSlot: Boolean): NfcReader? {
        // Wraps decodeBytes and returns its single result. The arguments keep decodeBytes' order:
        // length, xorKey, start.
        fun decodeText(key: Int, salt: Byte, offset: Int): String? {
            val out = arrayOfNulls<Any>(1)
            decodeBytes(key, salt, offset, out)
            return out[0] as String?
        }

        // preferSlot reaches the program as 1 or 0 through the CardOption constructor.
        val option = CardOption(context, if (preferSlot) 1 else 0)
        val table = byteTable
        // Here the length is a table byte, so the program text has 2828 - table[43] chars (between
        // 2701 and 2956). Start 4421 makes the reads begin at position 4.
        val receiverText = decodeText(table[43].toInt(), table[3004], 4421)
        val paramSalt = 1594
        // The same one-char argument as the other runners: one below the program text's first
        // byte, modulo 256.
        val argumentText = decodeText(2827, (table[3004] + 1).toByte(), paramSalt)
        val paramKey = 2812
        val methodKey = 2823

        val codes = try {
            // The owner and the parameter type are decoded by the same call, so the method found
            // takes an argument of its own owner type.
            val owner = Class.forName(decodeText(paramKey, table[31], paramSalt))
            val methodName = decodeText(methodKey, table[144], table[144].toInt() or 0x628)
            val paramType = Class.forName(decodeText(paramKey, table[31], paramSalt))
            val parts = owner.getMethod(methodName, paramType).invoke(receiverText, argumentText) as Array<*>
            // The lambda runs once per part in index order, so codes[i] matches parts[i].
            IntArray(parts.size) { i ->
                val part = parts[i]
                val seed = decodeKey
                // byteTable is read inside the lambda on every part, and the class and method
                // names are decoded again for each of the thousands of parts.
                val boxType = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[31], 1575))
                val convertName = decodeText(2821, byteTable[43], byteTable[43].toInt() or 0x617)
                val argType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                val boxed = boxType.getMethod(convertName, argType).invoke(null, part)
                val unboxType = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[31], 1575))
                unboxType.getMethod(decodeText(2820, byteTable[36], 1553)).invoke(boxed) as Int
            }
        } catch (error: Throwable) {
            throw error.cause ?: error
        }

        // index walks codes. Most negative results jump with continue and skip index = next,
        // host-action results fall through to next, and -8 returns the program's reader.
        var index = 0
        while (true) {
            val next = index + 1
            try {
                // An index past the end of codes throws ArrayIndexOutOfBoundsException; that
                // failure goes through the same guarded-range check as any other.
                when (option.execute(codes[index])) {
                    -240 -> { index = 730; continue }
                    -239 -> {
                        // -239: a nonzero flag jumps to 699, zero jumps to 184.
                        option.execute(104)
                        val flag = option.intResult
                        index = if (flag != 0) 699 else 184
                        continue
                    }
                    -238 -> { index = 725; continue }
                    -237 -> {
                        // -237: nonzero jumps to 410, zero to 394.
                        option.execute(104)
                        index = if (option.intResult != 0) 410 else 394
                        continue
                    }
                    -236 -> { index = 720; continue }
                    -235 -> {
                        option.execute(104)
                        val value = option.intResult
                        // value != 10 && value == 81 reduces to value == 81: 81 goes to 656, and
                        // any other value goes to 145.
                        index = if (value != 10 && value == 81) 656 else 145
                        continue
                    }
                    -234 -> { index = 715; continue }
                    -233 -> {
                        option.execute(104)
                        val value = option.intResult
                        // Reduces to value == 55: 55 goes to 158, and anything else goes to 688.
                        index = if (value != 11 && value == 55) 158 else 688
                        continue
                    }
                    -232 -> { index = 710; continue }
                    -231 -> {
                        option.execute(104)
                        // An intResult of 35 goes to 260, and any other value goes to 295.
                        index = if (option.intResult != 35) 295 else 260
                        continue
                    }
                    -230 -> { index = 169; continue }
                    -229 -> { index = 709; continue }
                    -228 -> {
                        // Opcodes of this shape call execute(17), (11) or (7) and jump only when
                        // intResult is 0; a nonzero result falls through to index + 1.
                        option.execute(17)
                        if (option.intResult == 0) { index = 708; continue }
                    }
                    -227 -> { index = 112; continue }
                    -226 -> { index = 698; continue }
                    -225 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 697; continue }
                    }
                    -224 -> { index = 208; continue }
                    -223 -> { index = 687; continue }
                    -222 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 686; continue }
                    }
                    -221 -> {
                        // -221 stores savedIntSecond, which -207 hands back; -208 and -220 do the
                        // same for savedIntFirst. Both fields keep their values between
                        // createReader calls.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        savedIntSecond = option.intResult
                    }
                    -220 -> {
                        // Hands back savedIntFirst, which only -208 writes.
                        option.stackOffset = savedIntFirst
                        option.execute(14)
                    }
                    -219 -> { index = 622; continue }
                    -218 -> { index = 677; continue }
                    -217 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 676; continue }
                    }
                    -216 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 668; continue }
                    }
                    -215 -> { index = 721; continue }
                    -214 -> { index = 723; continue }
                    -213 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 655; continue }
                    }
                    -212 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 646; continue }
                    }
                    -211 -> { index = 79; continue }
                    -210 -> { index = 635; continue }
                    -209 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 634; continue }
                    }
                    -208 -> {
                        // savedIntFirst written here is read back by -220.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        savedIntFirst = option.intResult
                    }
                    -207 -> {
                        // savedIntSecond is written only by -221.
                        option.stackOffset = savedIntSecond
                        option.execute(14)
                    }
                    -206 -> { index = 1; continue }
                    -205 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // -205 hands back the string form of one object argument; a null argument
                        // fails at the !!.
                        option.inputObject = option.objectRegister!!.toString()
                        option.execute(2)
                    }
                    -204 -> {
                        // -204 reads a target and an argument and calls a one-parameter instance
                        // method named by a 6-char decoded string on the target. It differs from
                        // -203 only in decoding the parameter type with start 1497 instead of
                        // 1594. The method's return value goes back to the program.
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                            val name = decodeText(2822, byteTable[2833], 857)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeKey or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, paramType).invoke(target, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -203 -> {
                        // The target is read first and the argument second.
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                            val name = decodeText(2822, byteTable[2833], 857)
                            // Start 1594 here, whereas -204 uses decodeKey or 0x540.
                            val paramType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            owner.getMethod(name, paramType).invoke(target, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -202 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -201 -> {
                        // -201 creates an instance with the no-argument constructor of a decoded
                        // class. getDeclaredConstructor also finds non-public constructors, but
                        // newInstance still throws IllegalAccessException for inaccessible ones.
                        option.inputObject = try {
                            Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                                .getDeclaredConstructor().newInstance()
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -200 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // -200 replaces activeReader with the program's object. A null value
                        // clears it, and an object of another type throws ClassCastException.
                        activeReader = option.objectRegister as NfcReader?
                    }
                    -199 -> {
                        // -199 calls a no-argument method on the object argument; the owner class
                        // name uses decodeKey or 0xa60, which is 2809 with decodeKey 153.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(
                                decodeText(
                                    (decodeKey or 0xa60).toShort().toInt(),
                                    byteTable[31],
                                    byteTable[31].toInt() or 0x3a0
                                )
                            )
                            owner.getMethod(decodeText(2818, byteTable[2862], 888)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -198 -> { index = 589; continue }
                    -197 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // The object argument must be a String. A null argument or one of another
                        // type throws, and the formatted text goes back to the program.
                        option.inputObject = KernelLogger.formatMessage(option.objectRegister as String)
                        option.execute(2)
                    }
                    -196 -> {
                        // Opcodes like this one hand a platform value back to the program through
                        // stackOffset and execute(14).
                        option.stackOffset = ViewConfiguration.getScrollDefaultDelay()
                        option.execute(14)
                    }
                    -195 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -194 -> { index = 581; continue }
                    -193 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = KernelLogger.formatTag(option.objectRegister as String)
                        option.execute(2)
                    }
                    -192 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -191 -> { index = 570; continue }
                    -190 -> { index = 558; continue }
                    -189 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 557; continue }
                    }
                    -188 -> {
                        // -188 calls a no-argument Boolean method on one object argument and hands
                        // back 1 or 0.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        val flag = try {
                            val owner = Class.forName(decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[31], 997))
                            owner.getMethod(decodeText(2816, byteTable[3195], 899)).invoke(target) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.stackOffset = if (flag) 1 else 0
                        option.execute(14)
                    }
                    -187 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // -187 and -11 hand their object argument back unchanged, null included.
                        option.inputObject = option.objectRegister
                        option.execute(2)
                    }
                    -186 -> {
                        // -186 reads a static field; its name is decoded with the literal byte 48
                        // as xorKey rather than a table byte.
                        val owner = Class.forName(decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[31], 997))
                        option.inputObject = owner.getField(decodeText(methodKey, 48.toByte(), 903)).get(null)
                        option.execute(2)
                    }
                    -185 -> { index = 553; continue }
                    -184 -> { index = 551; continue }
                    -183 -> { index = 549; continue }
                    -182 -> {
                        // Tests execute(7) rather than (11) or (17); only 0 jumps to 548.
                        option.execute(7)
                        if (option.intResult == 0) { index = 548; continue }
                    }
                    -181 -> {
                        // -181 passes one object argument to a static method of a class decoded
                        // with decodeKey or 0xa66 (2815, giving 13 chars). The returned value goes
                        // back to the program.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val seed = decodeKey
                            val owner = Class.forName(decodeText((seed or 0xa66).toShort().toInt(), byteTable[25], 1102))
                            val name = decodeText(2808, byteTable[2922], 922)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -180 -> {
                        // -180 calls a static method whose parameter type name uses decodeKey or
                        // 0xa60 (2809), the same string -199 uses for its owner class.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val seed = decodeKey
                            val owner = Class.forName(decodeText((seed or 0xa64).toShort().toInt(), byteTable[25], 966))
                            val name = decodeText((seed or 0xa66).toShort().toInt(), byteTable[3024], 952)
                            val paramType = Class.forName(
                                decodeText(
                                    (seed or 0xa60).toShort().toInt(),
                                    byteTable[31],
                                    byteTable[31].toInt() or 0x3a0
                                )
                            )
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -179 -> { index = 544; continue }
                    -178 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val seed = decodeKey
                            val owner = Class.forName(decodeText((seed or 0xa66).toShort().toInt(), byteTable[25], 1102))
                            val name = decodeText(paramKey, byteTable[3024], 981)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -177 -> {
                        // -177 reads an int and passes nonzero as true.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val flag = option.intResult != 0
                        option.inputObject = try {
                            val owner = Class.forName(decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[31], 997))
                            val name = decodeText(2821, byteTable[43], byteTable[43].toInt() or 0x617)
                            // Boolean::class.javaPrimitiveType selects the overload taking a
                            // primitive boolean rather than java.lang.Boolean; getMethod fails
                            // with NoSuchMethodException if only the boxed form exists.
                            owner.getMethod(name, Boolean::class.javaPrimitiveType).invoke(null, flag)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -176 -> {
                        // -176 calls a one-argument Boolean instance method on the first object
                        // with the second, and hands back 1 or 0.
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.execute(4)
                        val argument = option.objectRegister
                        val flag = try {
                            val owner = Class.forName(decodeText(2795, byteTable[2833], 1044))
                            val name = decodeText(paramKey, byteTable[3025], 1012)
                            val paramType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            owner.getMethod(name, paramType).invoke(target, argument) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.stackOffset = if (flag) 1 else 0
                        option.execute(14)
                    }
                    -175 -> {
                        // -175, -65 and -108 hand the program process values: the pid, the calling
                        // thread's id and the elapsed CPU time in milliseconds.
                        option.stackOffset = android.os.Process.myPid()
                        option.execute(14)
                    }
                    -174 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1082))
                            val name = decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[2862], 1060)
                            owner.getMethod(name).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -173 -> {
                        val owner = Class.forName(decodeText((decodeKey or 0xa66).toShort().toInt(), byteTable[25], 1102))
                        option.inputObject = owner.getField(decodeText(2819, byteTable[2834], 1090)).get(null)
                        option.execute(2)
                    }
                    -172 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // Reader opcodes such as this one read one Context argument and hand back
                        // a new reader built from it. The reader becomes activeReader only if the
                        // program later runs -200, or if setupNfc stores createReader's result at
                        // -8. A non-Context argument throws ClassCastException.
                        option.inputObject = AmpReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -171 -> { index = 510; continue }
                    -170 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 509; continue }
                    }
                    -169 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -168 -> { index = 514; continue }
                    -167 -> { index = 498; continue }
                    -166 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 497; continue }
                    }
                    -165 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = SunmiPayReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -164 -> { index = 478; continue }
                    -163 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 473; continue }
                    }
                    -162 -> {
                        // Opcodes -162, -139, -76 and -23 share this shape: one int goes to a
                        // static int method on a decoded class, and its int result goes back. They
                        // differ only in the decoded names.
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2824, byteTable[3195], 1105)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -161 -> {
                        option.stackOffset = 45841
                        option.execute(14)
                    }
                    -160 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(13)
                        val gravity = option.intResult
                        option.execute(13)
                        // Arguments are read as gravity first, then layout direction;
                        // getAbsoluteGravity turns relative START and END into LEFT and RIGHT for
                        // that direction.
                        option.stackOffset = Gravity.getAbsoluteGravity(gravity, option.intResult)
                        option.execute(14)
                    }
                    -159 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // ImageFormat.getBitsPerPixel returns -1 for a format it does not know,
                        // and that -1 reaches the program as an ordinary int.
                        option.stackOffset = ImageFormat.getBitsPerPixel(option.intResult)
                        option.execute(14)
                    }
                    -158 -> { index = 474; continue }
                    -157 -> { index = 455; continue }
                    -156 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 454; continue }
                    }
                    -155 -> {
                        // -155 reads four arguments in order: the sequence, the char, then the
                        // start and end of the search range.
                        option.stackOffset = 4
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(13)
                        val ch = option.intResult.toChar()
                        option.execute(13)
                        val start = option.intResult
                        option.execute(13)
                        // Returns -1 when the char is absent from the range.
                        option.stackOffset = TextUtils.indexOf(sequence, ch, start, option.intResult)
                        option.execute(14)
                    }
                    -154 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = MelveliaReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -153 -> { index = 430; continue }
                    -152 -> { index = 426; continue }
                    -151 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 425; continue }
                    }
                    -150 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -149 -> { index = 618; continue }
                    -148 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = DorvovanReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -147 -> { index = 414; continue }
                    -146 -> { index = 410; continue }
                    -145 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 409; continue }
                    }
                    -144 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(50)
                        // execute(50) leaves the next long argument in longResult; the group index
                        // is extracted from that packed position.
                        option.stackOffset = ExpandableListView.getPackedPositionGroup(option.longResult)
                        option.execute(14)
                    }
                    -143 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // The result is a double, so it goes back through doubleOperand and
                        // execute(65) rather than stackOffset.
                        option.doubleOperand = CdmaCellLocation.convertQuartSecToDecDegrees(option.intResult)
                        option.execute(65)
                    }
                    -142 -> { index = 726; continue }
                    -141 -> { index = 728; continue }
                    -140 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 393; continue }
                    }
                    -139 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(methodKey, byteTable[2862], 1109)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -138 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -137 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = WiseasyV1Reader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -136 -> { index = 382; continue }
                    -135 -> { index = 378; continue }
                    -134 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 377; continue }
                    }
                    -133 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -132 -> { index = 615; continue }
                    -131 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = WiseasyV2Reader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -130 -> { index = 367; continue }
                    -129 -> { index = 363; continue }
                    -128 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 362; continue }
                    }
                    -127 -> {
                        // -127 reads the sequence, the needle, then the start and end of the
                        // search, in that order.
                        option.stackOffset = 4
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(4)
                        val needle = option.objectRegister as CharSequence?
                        option.execute(13)
                        val start = option.intResult
                        option.execute(13)
                        option.stackOffset = TextUtils.indexOf(sequence, needle, start, option.intResult)
                        option.execute(14)
                    }
                    -126 -> {
                        // Long results go back through longValue and execute(31).
                        option.longValue = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1296))
                            owner.getMethod(decodeText(2808, byteTable[2922], 1128)).invoke(null) as Long
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(31)
                    }
                    -125 -> { index = 612; continue }
                    -124 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = TianyuReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -123 -> { index = 342; continue }
                    -122 -> { index = 338; continue }
                    -121 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 337; continue }
                    }
                    -120 -> {
                        // -120 reads one int and two floats in that order; execute(60) leaves each
                        // float in floatRegister, and the Float result goes back through
                        // floatValue and execute(45).
                        option.stackOffset = 3
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.execute(60)
                        val first = option.floatRegister
                        option.execute(60)
                        val second = option.floatRegister
                        option.floatValue = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1222))
                            val name = decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[3024], 1144)
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, value, first, second) as Float
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        // execute(45) is the float counterpart of execute(14) and execute(31).
                        option.execute(45)
                    }
                    -119 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -118 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = DspreadReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -117 -> { index = 325; continue }
                    -116 -> { index = 321; continue }
                    -115 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 320; continue }
                    }
                    -114 -> {
                        option.stackOffset = 37374
                        option.execute(14)
                    }
                    -113 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = KozenReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -112 -> { index = 299; continue }
                    -111 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 294; continue }
                    }
                    -110 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(50)
                        option.stackOffset = ExpandableListView.getPackedPositionType(option.longResult)
                        option.execute(14)
                    }
                    -109 -> {
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2807, byteTable[2833], 1432))
                            val name = decodeText(2804, byteTable[2862], byteTable[2862].toInt() or 0x480)
                            owner.getMethod(name).invoke(null) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -108 -> {
                        // Handed back as a long through execute(31).
                        option.longValue = android.os.Process.getElapsedCpuTime()
                        option.execute(31)
                    }
                    -107 -> { index = 295; continue }
                    -106 -> { index = 277; continue }
                    -105 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 276; continue }
                    }
                    -104 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(13)
                        val first = option.intResult
                        option.execute(13)
                        val second = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(
                                decodeText((decodeKey or 0xa62).toShort().toInt(), byteTable[2833], 1330)
                            )
                            val name = decodeText(2807, byteTable[3024], 1187)
                            owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                .invoke(null, first, second) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -103 -> { index = 711; continue }
                    -102 -> { index = 713; continue }
                    -101 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 259; continue }
                    }
                    -100 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(50)
                        option.stackOffset = ExpandableListView.getPackedPositionChild(option.longResult)
                        option.execute(14)
                    }
                    -99 -> {
                        option.stackOffset = ViewConfiguration.getKeyRepeatTimeout()
                        option.execute(14)
                    }
                    -98 -> { index = 669; continue }
                    -97 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = TelpoReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -96 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 237; continue }
                    }
                    -95 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // MeasureSpec.getSize keeps the low 30 bits of the packed spec; -83 below
                        // extracts the two mode bits.
                        option.stackOffset = View.MeasureSpec.getSize(option.intResult)
                        option.execute(14)
                    }
                    -94 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.floatValue = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1222))
                            val name = decodeText(2814, byteTable[3024], 1200)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Float
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(45)
                    }
                    -93 -> { index = 238; continue }
                    -92 -> { index = 219; continue }
                    -91 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 218; continue }
                    }
                    -90 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.stackOffset = android.os.Process.getGidForName(option.objectRegister as String?)
                        option.execute(14)
                    }
                    -89 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -88 -> { index = 242; continue }
                    -87 -> { index = 678; continue }
                    -86 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 207; continue }
                    }
                    -85 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        // -85 expects its first object to be NfcManager itself, which the program
                        // obtains from -21; any other object throws ClassCastException.
                        val manager = option.objectRegister as NfcManager
                        option.execute(4)
                        // with(manager) puts NfcManager in scope for the call; the String argument
                        // must be non-null or the cast throws.
                        option.stackOffset = if (with(manager) { (option.objectRegister as String).isCurrentModel() }) 1 else 0
                        option.execute(14)
                    }
                    -84 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(13)
                        // -84 reads the sequence and then a char code; -1 comes back when the char
                        // is absent.
                        option.stackOffset = TextUtils.indexOf(sequence, option.intResult.toChar())
                        option.execute(14)
                    }
                    -83 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // View.MeasureSpec.getMode keeps only the top two bits, so it yields
                        // UNSPECIFIED, EXACTLY or AT_MOST.
                        option.stackOffset = View.MeasureSpec.getMode(option.intResult)
                        option.execute(14)
                    }
                    -82 -> {
                        option.stackOffset = ViewConfiguration.getTouchSlop()
                        option.execute(14)
                    }
                    -81 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = FeitianReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -80 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = AndroidReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -79 -> { index = 184; continue }
                    -78 -> { index = 180; continue }
                    -77 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 179; continue }
                    }
                    -76 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2825, byteTable[40], 1224)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -75 -> {
                        val owner = Class.forName(decodeText(paramKey, byteTable[2833], 1253))
                        option.inputObject = owner.getField(decodeText(methodKey, byteTable[3053], 1228)).get(null)
                        option.execute(2)
                    }
                    -74 -> { index = 731; continue }
                    -73 -> { index = 733; continue }
                    -72 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 168; continue }
                    }
                    -71 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val first = option.objectRegister
                        option.execute(4)
                        val second = option.objectRegister
                        val flag = try {
                            val owner = Class.forName(decodeText(2798, byteTable[25], 1546))
                            val name = decodeText(2820, byteTable[2833], 1235)
                            val seed = decodeKey
                            val firstType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            val secondType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, firstType, secondType).invoke(null, first, second) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.stackOffset = if (flag) 1 else 0
                        option.execute(14)
                    }
                    -70 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // Hands back the code of the mirrored char, for example ')' for '('; chars
                        // without a mirror come back unchanged.
                        option.stackOffset = AndroidCharacter.getMirror(option.intResult.toChar()).code
                        option.execute(14)
                    }
                    -69 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -68 -> {
                        val owner = Class.forName(decodeText(paramKey, byteTable[2833], 1253))
                        // The table byte is negated as an Int before toByte, so -128 becomes 128
                        // and wraps back to -128, while 5 becomes -5.
                        val salt = (-byteTable[3048]).toByte()
                        option.inputObject = owner.getField(decodeText(2824, salt, 1238)).get(null)
                        option.execute(2)
                    }
                    -67 -> { index = 188; continue }
                    -66 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 157; continue }
                    }
                    -65 -> {
                        option.stackOffset = android.os.Process.myTid()
                        option.execute(14)
                    }
                    -64 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -63 -> { index = 647; continue }
                    -62 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 144; continue }
                    }
                    -61 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -60 -> { index = 134; continue }
                    -59 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 133; continue }
                    }
                    -58 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(13)
                        // -58 reads the sequence and an offset, and hands back the offset of the
                        // preceding character.
                        option.stackOffset = TextUtils.getOffsetBefore(sequence, option.intResult)
                        option.execute(14)
                    }
                    -57 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(4)
                        option.stackOffset = TextUtils.indexOf(sequence, option.objectRegister as CharSequence?)
                        option.execute(14)
                    }
                    -56 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(13)
                        val group = option.intResult
                        option.execute(13)
                        // Arguments are read as group then child; the packed long goes back
                        // through longValue and execute(31).
                        option.longValue = ExpandableListView.getPackedPositionForChild(group, option.intResult)
                        option.execute(31)
                    }
                    -55 -> { index = 716; continue }
                    -54 -> { index = 718; continue }
                    -53 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 111; continue }
                    }
                    -52 -> {
                        option.stackOffset = 3
                        option.execute(3)
                        option.execute(13)
                        val first = option.intResult
                        option.execute(13)
                        val second = option.intResult
                        option.execute(13)
                        val ch = option.intResult.toChar()
                        val out = arrayOfNulls<Any>(1)
                        // The three ints map to decodeChars' start, len and key char, in that
                        // order. The decoded string goes back to the program.
                        decodeChars(first, second, ch, out)
                        option.inputObject = out[0] as String?
                        option.execute(2)
                    }
                    -51 -> {
                        // -51 hands the program the long -1.
                        option.longValue = -1L
                        option.execute(31)
                    }
                    -50 -> {
                        option.longValue = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1296))
                            val name = decodeText(2805, byteTable[3024], byteTable[3024].toInt() or 0x4e8)
                            owner.getMethod(name).invoke(null) as Long
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(31)
                    }
                    -49 -> {
                        option.stackOffset = 3
                        option.execute(3)
                        option.execute(4)
                        val sequence = option.objectRegister as CharSequence?
                        option.execute(13)
                        val ch = option.intResult.toChar()
                        option.execute(13)
                        // Arguments in order are the sequence, the char and the last index
                        // searched, searching backward from it.
                        option.stackOffset = TextUtils.lastIndexOf(sequence, ch, option.intResult)
                        option.execute(14)
                    }
                    -48 -> {
                        option.stackOffset = 3
                        option.execute(3)
                        option.execute(13)
                        val first = option.intResult
                        option.execute(13)
                        val second = option.intResult
                        option.execute(13)
                        val third = option.intResult
                        option.stackOffset = try {
                            val seed = decodeKey
                            val owner = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[2833], 1330))
                            val name = decodeText((seed or 0xa60).toShort().toInt(), byteTable[40], 1314)
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -47 -> { index = 91; continue }
                    -46 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 90; continue }
                    }
                    -45 -> {
                        option.stackOffset = ViewConfiguration.getDoubleTapTimeout()
                        option.execute(14)
                    }
                    -44 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -43 -> { index = 626; continue }
                    -42 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 78; continue }
                    }
                    -41 -> {
                        option.stackOffset = ViewConfiguration.getPressedStateDuration()
                        option.execute(14)
                    }
                    -40 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -39 -> { index = 158; continue }
                    -38 -> { index = 68; continue }
                    -37 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 67; continue }
                    }
                    -36 -> {
                        option.stackOffset = 4
                        option.execute(3)
                        option.execute(13)
                        val first = option.intResult
                        option.execute(13)
                        val second = option.intResult
                        option.execute(13)
                        val third = option.intResult
                        option.execute(13)
                        val fourth = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2824, byteTable[2833], byteTable[2833].toInt() or 0x520)
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third, fourth) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -35 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -34 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = NewlandReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -33 -> { index = 55; continue }
                    -32 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 50; continue }
                    }
                    -31 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val argument = option.objectRegister
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2804, byteTable[2833], 1390))
                            val name = decodeText(2814, byteTable[2833], byteTable[2833].toInt() or 0x542)
                            // String::class.java is the parameter type, so the argument must be a
                            // String or null, or invoke throws IllegalArgumentException.
                            owner.getMethod(name, String::class.java).invoke(null, argument) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -30 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -29 -> { index = 51; continue }
                    -28 -> { index = 40; continue }
                    -27 -> {
                        option.execute(17)
                        if (option.intResult == 0) { index = 39; continue }
                    }
                    -26 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val manager = option.objectRegister as NfcManager
                        option.execute(4)
                        // isAvailable is a member extension of NfcManager, so it needs NfcManager
                        // as its dispatch receiver, which with(manager) supplies. The String cast
                        // throws on null.
                        option.stackOffset = if (with(manager) { (option.objectRegister as String).isAvailable() }) 1 else 0
                        option.execute(14)
                    }
                    -25 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            owner.getMethod(decodeText(2822, byteTable[36], 1395)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -24 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val encoded = option.objectRegister as String
                        option.execute(13)
                        val key = option.intResult
                        val out = arrayOfNulls<Any>(1)
                        // The int argument becomes decryptString's offset, which is passed on to
                        // prepareChars.
                        decryptString(encoded, key, out)
                        option.inputObject = out[0] as String?
                        option.execute(2)
                    }
                    -23 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        val value = option.intResult
                        option.stackOffset = try {
                            val owner = Class.forName(decodeText(2807, byteTable[2833], 1432))
                            val name = decodeText(2810, byteTable[16], 1412)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(14)
                    }
                    -22 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -21 -> {
                        // -21 hands the program NfcManager itself, the object that -85 and -26
                        // later cast back.
                        option.inputObject = NfcManager
                        option.execute(2)
                    }
                    -20 -> { index = 583; continue }
                    -19 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // The nullable cast lets null through but rejects an object that is not an
                        // NfcReader.
                        option.inputObject = option.objectRegister as NfcReader?
                        option.execute(2)
                    }
                    -18 -> {
                        // Referencing MockReader.Companion reads a static field of MockReader,
                        // which initializes that class if it has not been initialized; the value
                        // is discarded.
                        MockReader.Companion
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = MockReader(option.objectRegister as Context)
                        option.execute(2)
                    }
                    -17 -> { index = 29; continue }
                    -16 -> { index = 25; continue }
                    -15 -> {
                        option.execute(11)
                        if (option.intResult == 0) { index = 24; continue }
                    }
                    -14 -> { index = 20; continue }
                    -13 -> { index = 18; continue }
                    -12 -> {
                        option.execute(7)
                        if (option.intResult == 0) { index = 17; continue }
                    }
                    -11 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        option.inputObject = option.objectRegister
                        option.execute(2)
                    }
                    -10 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val target = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], 1456))
                            owner.getMethod(decodeText(2825, byteTable[2862], 1434)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -9 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        val argument = option.objectRegister
                        option.inputObject = try {
                            val owner = Class.forName(decodeText(2801, byteTable[31], 1482))
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeKey or 0x540).toShort().toInt())
                            )
                            // -9 creates an instance through a one-argument constructor of a
                            // decoded class; getDeclaredConstructor finds it even when not public,
                            // but newInstance can still fail on access.
                            owner.getDeclaredConstructor(paramType).newInstance(argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.execute(2)
                    }
                    -8 -> {
                        // -8 ends the program and returns its result. execute(6) leaves it in
                        // objectRegister; null is returned as null, and an object that is not an
                        // NfcReader throws ClassCastException.
                        option.execute(6)
                        return option.objectRegister as NfcReader?
                    }
                    -7 -> { index = 10; continue }
                    -6 -> { index = 8; continue }
                    -5 -> {
                        option.execute(5)
                        if (option.intResult == 0) { index = 7; continue }
                    }
                    -4 -> {
                        // -4 hands the program the current activeReader, which may be null.
                        option.inputObject = activeReader
                        option.execute(2)
                    }
                    -3 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        val first = option.objectRegister
                        option.execute(4)
                        val second = option.objectRegister
                        try {
                            val owner = Class.forName(decodeText(2798, byteTable[25], 1546))
                            val name = decodeText(2807, byteTable[3024], 1517)
                            val firstType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeKey or 0x540).toShort().toInt())
                            )
                            val secondType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            // The return value of this reflected static call is discarded, as in
                            // setupNfc's -3.
                            owner.getMethod(name, firstType, secondType).invoke(null, first, second)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                    -2 -> {
                        option.inputObject = ""
                        option.execute(2)
                    }
                    -1 -> { index = 608; continue }
                    else -> Unit
                }
                // Reached only by host-action opcodes and by branch opcodes whose test did not
                // jump.
                index = next
            } catch (failure: Throwable) {
                // Class.forName runs inside the catch, so a failure to decode or load the class
                // replaces the original failure. The class name uses decodeKey or 0xa60 (2809),
                // the same string -199 uses as an owner.
                val handled = Class.forName(
                    decodeText(
                        (decodeKey or 0xa60).toShort().toInt(),
                        byteTable[31],
                        byteTable[31].toInt() or 0x3a0
                    )
                ).isInstance(failure)
                // Only failures of the guarded type raised inside the covered instruction ranges are handed back to the program.
                val resumeAt = when {
                    // The ranges are tested on next, one above the failing index. For example, a
                    // failure at index 520 has next 521, inside 515..536, so it resumes at 536. A
                    // failure at index 600 (next 601) matches no range and is rethrown.
                    handled && next in 21..514 -> 585
                    handled && next in 515..536 -> 536
                    handled && (next in 537..585 || next in 635..647 || next in 656..669) -> 585
                    else -> throw failure
                }
                // The program receives the throwable through inputObject and execute(110) before
                // resuming at resumeAt.
                option.inputObject = failure
                option.execute(110)
                index = resumeAt
            }
        }
    }

    /** Whether a class of this name can be loaded, i.e. whether a vendor SDK is on the device. */
    fun String.isAvailable(): Boolean {
        // Class.forName also runs the class's static initializer. Only ClassNotFoundException maps
        // to false, so errors such as ExceptionInInitializerError or LinkageError escape to the
        // caller.
        return try {
            Class.forName(this)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
