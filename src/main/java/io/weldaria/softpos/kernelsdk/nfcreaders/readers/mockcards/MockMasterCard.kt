/*
 * Answers card commands for IMockCard through three interpreters, sendCommand, readRecord and
 * processResponse, which share one pattern. decodeString turns slices of the companion byteTable
 * into a program text and a one-character separator. Reflection splits that text and converts each
 * piece into an int, and a loop hands each int to a fresh EmvKt built from the call's arguments.
 * Each execute call returns an int, and the negative values that a method lists pick a branch: it
 * jumps to a fixed position, moves values between the EmvKt and reflective or Android TextUtils
 * calls, throws, or returns the context's result as a ByteArray. Failures raised while the loop is
 * inside a method's own position range are stored in the context and resume at a fixed handler
 * position, while others leave the method. The companion init fills byteTable and sets baseCode,
 * and the companion's int slots keep values that branches write in one call and read in later
 * calls on any instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.text.TextUtils
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

/**
 * Holds no per-instance state beyond three string vals; everything the interpreters use lives in
 * the companion, so every instance shares the same table and slots.
 */
class MockMasterCard : IMockCard {

    // The card's strings come from its emptied tables.
    private val cardLabel: String = ""
    private val accountNumber: String = ""
    private val cardData: String = ""

    /**
     * cardLabel and accountNumber are vals, so these getters return the same value on every call.
     */
    override fun getCardType(): String = cardLabel

    /**
     * Declared nullable by the override, but accountNumber is a non-null String, so this never
     * returns null.
     */
    override fun getCardId(): String? = accountNumber

    /**
     * Passes the three arguments to sendCommand unchanged, so both entry points share one
     * interpreter and its failure handling.
     */
    override fun sendRequest(cla: Byte, ins: Byte, data: ByteArray?): ByteArray = sendCommand(cla, ins, data)

    /**
     * Returns null on every call, whatever commands ran before.
     */
    override fun readData(): ByteArray? = null

    // Decodes an opcode program and runs it on an EmvKt interpreter for the given command.
    override fun sendCommand(
        cla: Byte,
        ins: Byte,
        data: ByteArray?
    ): ByteArray {
        // Wraps the whole body so that any Throwable leaving the interpreter, including the -23
        // throw and reflection errors, passes through rethrow at the end.
        try {
            // The context receives cla and ins widened to Int with sign extension, so a class byte
            // of 0x80 arrives as -128, not 128.
            val emv = EmvKt(this, cla.toInt(), ins.toInt(), data)
            val base = baseCode
            val keys = byteTable
            // decodeString returns nothing; it writes the decoded String into slot 0 of a
            // one-element array, which the caller then casts to String.
            val programOut = arrayOfNulls<Any>(1)
            // Every call indexes byteTable up to position 1696, so the table must hold at least
            // 1697 bytes or this throws before any opcode runs.
            decodeString(335.toShort(), (base or 0x2c8).toShort(), keys[999], programOut)
            val program = programOut[0] as String
            val separatorOut = arrayOfNulls<Any>(1)
            // sizeKey 555 gives a buffer of exactly one byte, so the separator is the single
            // character 118 minus the key and its len argument, -keys[2], is never read. The key
            // is keys[999] plus one wrapped back to a byte, so 127 becomes -128.
            decodeString(555.toShort(), (-keys[2]).toShort(), (keys[999] + 1).toByte(), separatorOut)
            val separator = separatorOut[0] as String
            // A sizeKey of 551 always decodes five characters; the same key is reused in the -6
            // branch for another five-character name.
            val methodKey: Short = 551

            // Split the program text into its opcode tokens.
            val parts = try {
                // Spread into invoke as the call's only argument; the receiver is the decoded
                // program string itself.
                val args = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                // base or 0x208 is 540, so this call and the identical one below both decode the
                // same 16-character class name, used once as the receiver class and once as the
                // parameter type.
                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], classOut)
                val targetClass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 104.toShort(), keys[109], nameOut)
                val methodName = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                // getMethod finds only public methods with exactly this parameter type. The
                // returned object must be an Array or the cast throws, and its size fixes the
                // number of opcodes.
                targetClass.getMethod(methodName, paramClass).invoke(program, *args) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps the invoked method's exception in one whose cause is the
                // original, so rethrowing the cause surfaces the real failure; errors without a
                // cause are rethrown as they are.
                throw e.cause ?: e
            }

            // Turn every token into an integer opcode.
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                // Each token is passed to a static method resolved from a 17-character class name
                // (sizeKey 539) and a 7-character method name (sizeKey 549). A no-argument method
                // with an 8-character name (sizeKey 548) then turns that result into the Int
                // stored here.
                ops[i] = try {
                    val args = arrayOf<Any?>(part)
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeString(539.toShort(), 108.toShort(), keys[22], boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(549.toShort(), (base or 0x68).toShort(), keys[33], parseOut)
                    val parseName = parseOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], paramOut)
                    val paramClass = Class.forName(paramOut[0] as String)
                    val boxed = boxClass.getMethod(parseName, paramClass).invoke(null, *args)
                    val unboxOut = arrayOfNulls<Any>(1)
                    // Same arguments as the first lookup in this block, so the getter is found on
                    // the same class that produced boxed.
                    decodeString(539.toShort(), 108.toShort(), keys[22], unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(548.toShort(), 130.toShort(), keys[52], valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // pc indexes ops and starts at 0; the loop ends only through the -17 return or a
            // throw, and a jump or step past the last opcode makes the ops index throw.
            var pc = 0
            while (true) {
                // next defaults to the following position. Branches that leave the when without
                // continue advance to it, and the catch below tests next, not pc, against the
                // handler range.
                var next = pc + 1
                try {
                    // execute is given the opcode, and its return value picks the branch; any
                    // value without a case here, including every non-negative one, simply advances
                    // to next.
                    when (emv.execute(ops[pc])) {
                        -28 -> {
                            // A fixed jump: this case and -26, -25, -22, -21, -16, -15 and -1 set
                            // pc directly and skip the pc = next step at the bottom of the loop.
                            pc = 62
                            continue
                        }
                        -27 -> {
                            // Opcode 27 runs directly, and its intResult decides between two
                            // targets.
                            emv.execute(27)
                            val value = emv.intResult
                            next = 47
                            // The first test is implied by the second, so only 18 matters: 18
                            // jumps to 35, while 5 or any other value keeps next at 47 and
                            // continues there.
                            if (value != 5 && value == 18) {
                                pc = 35
                                continue
                            }
                        }
                        -26 -> {
                            pc = 1
                            continue
                        }
                        -25 -> {
                            pc = 61
                            continue
                        }
                        -24 -> {
                            // If opcode 15 leaves intResult at 0 the loop jumps to 60; any other
                            // value falls through to the next position.
                            emv.execute(15)
                            if (emv.intResult == 0) {
                                pc = 60
                                continue
                            }
                        }
                        -23 -> {
                            // The object left in result by opcode 7 is thrown and caught by the
                            // handler below like any other failure, so it is recovered only when
                            // next lies in 48 to 51.
                            emv.execute(7)
                            throw emv.result as Throwable
                        }
                        -22 -> {
                            pc = 63
                            continue
                        }
                        -21 -> {
                            pc = 65
                            continue
                        }
                        -20 -> {
                            emv.execute(15)
                            if (emv.intResult == 0) {
                                pc = 45
                                continue
                            }
                        }
                        -19 -> {
                            // Branches that take inputs share one shape: frameSize is set to the
                            // number of reads that follow, execute(1) runs, then values are read
                            // in order, intResult after each execute(14) and result after each
                            // execute(2).
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(14)
                            // lastIntResult is a companion field, so the value stored here
                            // outlives this call and is shared by every MockMasterCard instance.
                            lastIntResult = emv.intResult
                        }
                        -18 -> {
                            // frameSize loaded before execute(9) is the int output step, also used
                            // by -11, -10, -9, -8, -6, -5 and -4.
                            emv.frameSize = presetFrameSize
                            emv.execute(9)
                        }
                        -17 -> {
                            emv.execute(7)
                            // This is the only normal exit; opcode 7 leaves the response in
                            // result, and a value that is not a ByteArray makes the cast throw.
                            return emv.result as ByteArray
                        }
                        -16 -> {
                            pc = 51
                            continue
                        }
                        -15 -> {
                            pc = 37
                            continue
                        }
                        -14 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            // The string read from the context is converted with
                            // hexStringToByteArray and handed back through objectInput and
                            // execute(3), the object output step.
                            emv.objectInput = (emv.result as String).hexStringToByteArray()
                            emv.execute(3)
                        }
                        -13 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            // target becomes the receiver of a no-argument instance method with a
                            // 6-character name (sizeKey 550) on the 16-character class decoded
                            // from base or 0x208; whatever it returns goes back as the object
                            // output.
                            val target = emv.result
                            val value = try {
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(550.toShort(), (base or 0x163).toShort(), keys[52], nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.objectInput = value
                            emv.execute(3)
                        }
                        -12 -> {
                            // Five ints are read; the second and third are narrowed to Short and
                            // Byte by keeping their low bits, so an intResult of 300 becomes the
                            // Byte 44.
                            emv.frameSize = 5
                            emv.execute(1)
                            emv.execute(14)
                            val first = emv.intResult
                            emv.execute(14)
                            val second = emv.intResult.toShort()
                            emv.execute(14)
                            val third = emv.intResult.toByte()
                            emv.execute(14)
                            val fourth = emv.intResult
                            emv.execute(14)
                            val fifth = emv.intResult
                            val aliasOut = arrayOfNulls<Any>(1)
                            decodeAlias(first, second, third, fourth, fifth, aliasOut)
                            // The slot is cast to a nullable String, so a null there is handed
                            // back as null instead of failing the cast.
                            emv.objectInput = aliasOut[0] as String?
                            emv.execute(3)
                        }
                        -11 -> {
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(2)
                            val text = emv.result as CharSequence?
                            emv.execute(14)
                            // TextUtils.getOffsetAfter gives the offset just past the character at
                            // the given offset in text, and that offset becomes the int output.
                            emv.frameSize = TextUtils.getOffsetAfter(text, emv.intResult)
                            emv.execute(9)
                        }
                        -10 -> {
                            // Loads a fixed constant as the int output; -8 and -4 do the same with
                            // other constants.
                            emv.frameSize = -1894550986
                            emv.execute(9)
                        }
                        -9 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            // The object read here is the sole argument of a static method taking
                            // a String. The method comes from a 24-character class name (base or
                            // 0x200, len 983) and a 14-character method name (base or 0x20a), and
                            // its Int result becomes the int output.
                            val argument = emv.result
                            val value = try {
                                val args = arrayOf<Any?>(argument)
                                val classKey = (base or 0x200).toShort()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(classKey, (classKey.toInt() or 0x1c3).toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x20a).toShort(), 1006.toShort(), keys[96], nameOut)
                                targetClass.getMethod(nameOut[0] as String, String::class.java)
                                    .invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.frameSize = value
                            emv.execute(9)
                        }
                        -8 -> {
                            emv.frameSize = 1519322593
                            emv.execute(9)
                        }
                        -7 -> {
                            // Two floats are read with execute(55) into floatResult and passed to
                            // a static method taking two primitive floats, found on a 23-character
                            // class with a 6-character name.
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(55)
                            val first = emv.floatResult
                            emv.execute(55)
                            val second = emv.floatResult
                            val value = try {
                                val args = arrayOf<Any?>(first, second)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x201).toShort(), (base or 0x3a8).toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(550.toShort(), 978.toShort(), keys[17], nameOut)
                                targetClass.getMethod(
                                    nameOut[0] as String,
                                    Float::class.javaPrimitiveType,
                                    Float::class.javaPrimitiveType
                                ).invoke(null, *args) as Float
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The Float result goes back through floatInput and execute(56), the
                            // float output step.
                            emv.floatInput = value
                            emv.execute(56)
                        }
                        -6 -> {
                            // Reads one Int for a static method taking a primitive int. The method
                            // is found on the 22-character class from base or 0x202 under the
                            // five-character name of methodKey.
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(14)
                            val argument = emv.intResult
                            val value = try {
                                val args = arrayOf<Any?>(argument)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x202).toShort(), 709.toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(methodKey, 952.toShort(), keys[125], nameOut)
                                targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    .invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.frameSize = value
                            emv.execute(9)
                        }
                        -5 -> {
                            emv.frameSize = 3
                            emv.execute(1)
                            emv.execute(2)
                            val text = emv.result as CharSequence?
                            emv.execute(14)
                            val ch = emv.intResult.toChar()
                            emv.execute(14)
                            // TextUtils.lastIndexOf searches backwards from the given last offset,
                            // so for text "abcab", ch 'a' and a third value of 3 it gives 3, and
                            // with 2 it gives 0; a char that is not found gives -1.
                            emv.frameSize = TextUtils.lastIndexOf(text, ch, emv.intResult)
                            emv.execute(9)
                        }
                        -4 -> {
                            emv.frameSize = 1465032850
                            emv.execute(9)
                        }
                        -3 -> {
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(2)
                            val first = emv.result
                            emv.execute(2)
                            val second = emv.result
                            // Two objects go to a static method with two parameters: a
                            // 30-character class (sizeKey 526) and a 21-character name from base
                            // or 0x203, whose len is 631. The return value is discarded, so this
                            // branch has effect only through the method itself.
                            try {
                                val args = arrayOf<Any?>(first, second)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(526.toShort(), 602.toShort(), keys[43], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameKey = (base or 0x203).toShort()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(nameKey, (nameKey.toInt() or 0x60).toShort(), keys[1696], nameOut)
                                val methodName = nameOut[0] as String
                                val firstParamOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), 651.toShort(), keys[22], firstParamOut)
                                val firstParam = Class.forName(firstParamOut[0] as String)
                                val secondParamOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], secondParamOut)
                                val secondParam = Class.forName(secondParamOut[0] as String)
                                targetClass.getMethod(methodName, firstParam, secondParam).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            // Hands an empty string back as the object output without reading any
                            // input.
                            emv.objectInput = ""
                            emv.execute(3)
                        }
                        -1 -> {
                            pc = 31
                            continue
                        }
                        else -> {
                        }
                    }
                } catch (e: Throwable) {
                    // Only the handler range 48..51 takes over a failure; anything else propagates.
                    if (next < 48 || next > 51) {
                        throw e
                    }
                    // For example, a failure while pc is 49 leaves next at 50, inside the range,
                    // so the exception is stored as objectInput, opcode 30 runs and the loop
                    // resumes at 46. A failure at pc 52 has next 53 and leaves the loop.
                    emv.objectInput = e
                    emv.execute(30)
                    pc = 46
                    continue
                }
                pc = next
            }
        } catch (undeclared: Throwable) {
            // rethrow throws its argument itself, so this throw never runs. It only gives the
            // expression a RuntimeException type and lets checked exceptions leave sendCommand
            // unwrapped.
            throw rethrow<RuntimeException>(undeclared)
        }
    }

    /**
     * Runs the readRecord program with sfi and record where sendCommand passes cla and ins; there
     * is no outer catch, so failures outside the handler range leave as thrown.
     */
    override fun readRecord(sfi: Byte, record: Byte, lengthConstraint: ByteArray?): ByteArray {
        // sfi and record are widened with sign extension, as in sendCommand, and lengthConstraint
        // is passed on as given.
        val emvCtx = EmvKt(this, sfi.toInt(), record.toInt(), lengthConstraint)

        val sourceResult = arrayOfNulls<Any?>(1)
        // sizeKey 402 yields a 154-character source. baseCode or 0x6C0 is 1748, so the table is
        // read from index 1753 through 1905, the last entry of the 1906-byte table.
        decodeString(
            402.toShort(), (baseCode or 0x6C0).toShort(),
            byteTable[999], sourceResult
        )
        val source = sourceResult[0] as String
        val argumentResult = arrayOfNulls<Any?>(1)
        // Same arguments as the separator in sendCommand, so argument is the same one-character
        // string.
        decodeString(
            555.toShort(), (-byteTable[2]).toShort(),
            (byteTable[999] + 1).toByte(), argumentResult
        )
        val argument = argumentResult[0] as String

        // The decoded text is turned into an array of instruction codes through reflection.
        val parts = try {
            // This lookup chain matches sendCommand's split step argument for argument, so parts
            // comes from source in the same way.
            val ownerResult = arrayOfNulls<Any?>(1)
            decodeString(
                (baseCode or 0x208).toShort(), (-byteTable[2]).toShort(),
                byteTable[22], ownerResult
            )
            val ownerClass = Class.forName(ownerResult[0] as String)
            val methodResult = arrayOfNulls<Any?>(1)
            decodeString(
                551.toShort(), 104.toShort(),
                byteTable[109], methodResult
            )
            val methodName = methodResult[0] as String
            val paramResult = arrayOfNulls<Any?>(1)
            decodeString(
                (baseCode or 0x208).toShort(), (-byteTable[2]).toShort(),
                byteTable[22], paramResult
            )
            val paramClass = Class.forName(paramResult[0] as String)
            ownerClass.getMethod(methodName, paramClass).invoke(source, argument) as Array<*>
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
        val instructions = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            // Each piece goes through the same two reflective calls as in sendCommand, so a piece
            // the static method rejects throws out of readRecord before any instruction runs.
            val value = try {
                val converterResult = arrayOfNulls<Any?>(1)
                decodeString(
                    539.toShort(), 108.toShort(),
                    byteTable[22], converterResult
                )
                val converterClass = Class.forName(converterResult[0] as String)
                val convertNameResult = arrayOfNulls<Any?>(1)
                decodeString(
                    549.toShort(), (baseCode or 0x68).toShort(),
                    byteTable[33], convertNameResult
                )
                val convertName = convertNameResult[0] as String
                val paramResult = arrayOfNulls<Any?>(1)
                decodeString(
                    (baseCode or 0x208).toShort(), (-byteTable[2]).toShort(),
                    byteTable[22], paramResult
                )
                val paramClass = Class.forName(paramResult[0] as String)
                val converted = converterClass.getMethod(convertName, paramClass).invoke(null, part)
                val valueClassResult = arrayOfNulls<Any?>(1)
                decodeString(
                    539.toShort(), 108.toShort(),
                    byteTable[22], valueClassResult
                )
                val valueClass = Class.forName(valueClassResult[0] as String)
                val valueNameResult = arrayOfNulls<Any?>(1)
                decodeString(
                    548.toShort(), 130.toShort(),
                    byteTable[52], valueNameResult
                )
                valueClass.getMethod(valueNameResult[0] as String).invoke(converted) as Int
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
            instructions[i] = value
        }

        // Runs the instruction codes on the EMV context. A failure in instructions 26 to 30
        // is handed to the context and execution resumes at instruction 25.
        var instructionPointer = 0
        while (true) {
            // next is a val here, so no branch can change the fall-through target; branches that
            // need another position set instructionPointer and continue.
            val next = instructionPointer + 1
            try {
                // Cases cover -25 to -1; any other return value advances to next.
                when (emvCtx.execute(instructions[instructionPointer])) {
                    -25 -> {
                        instructionPointer = 41
                        continue
                    }
                    -24 -> {
                        emvCtx.execute(27)
                        val status = emvCtx.intResult
                        // Only 94 matters: it jumps to 26, and every other status, 38 included,
                        // jumps to 14, so this branch never falls through.
                        if (status != 38 && status == 94) {
                            instructionPointer = 26
                            continue
                        }
                        instructionPointer = 14
                        continue
                    }
                    -23 -> {
                        instructionPointer = 1
                        continue
                    }
                    -22 -> {
                        instructionPointer = 40
                        continue
                    }
                    -21 -> {
                        emvCtx.execute(15)
                        // Zero from opcode 15 jumps to 39; any other value falls through to next.
                        if (emvCtx.intResult == 0) {
                            instructionPointer = 39
                            continue
                        }
                    }
                    -20 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(14)
                        // defaultValue is a companion slot; the -12 branch loads it back as the
                        // int output, in this call or a later one.
                        defaultValue = emvCtx.intResult
                    }
                    -19 -> {
                        // storedValue is written by the -13 branch, so reading it before any -13
                        // has run gives its initial 0 or whatever an earlier call left there.
                        emvCtx.frameSize = storedValue
                        emvCtx.execute(9)
                    }
                    -18 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        // The int output is the hash code of the object read; the !! makes a null
                        // result throw NullPointerException, which goes through the handler check
                        // like any failure.
                        emvCtx.frameSize = emvCtx.result!!.hashCode()
                        emvCtx.execute(9)
                    }
                    -17 -> {
                        emvCtx.execute(7)
                        // The object from opcode 7 is thrown and reaches the handler like any
                        // other failure.
                        throw emvCtx.result as Throwable
                    }
                    -16 -> {
                        instructionPointer = 42
                        continue
                    }
                    -15 -> {
                        instructionPointer = 44
                        continue
                    }
                    -14 -> {
                        emvCtx.execute(23)
                        // Opcode 23 decides: intResult 0 jumps to 24, and anything else moves to
                        // next, written out with continue.
                        if (emvCtx.intResult == 0) {
                            instructionPointer = 24
                            continue
                        }
                        instructionPointer = next
                        continue
                    }
                    -13 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(14)
                        // Kept in the companion for the -19 branch to hand back later.
                        storedValue = emvCtx.intResult
                    }
                    -12 -> {
                        emvCtx.frameSize = defaultValue
                        emvCtx.execute(9)
                    }
                    -11 -> {
                        emvCtx.execute(7)
                        // The only normal return; result must be a ByteArray or the cast throws.
                        return emvCtx.result as ByteArray
                    }
                    -10 -> {
                        instructionPointer = 31
                        continue
                    }
                    -9 -> {
                        instructionPointer = 16
                        continue
                    }
                    -8 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        // Same hex conversion and object output as sendCommand's -14 branch.
                        emvCtx.objectInput = (emvCtx.result as String).hexStringToByteArray()
                        emvCtx.execute(3)
                    }
                    -7 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        // Receiver for the same no-argument instance method that sendCommand's -13
                        // branch calls, resolved from identical arguments.
                        val target = emvCtx.result
                        val value = try {
                            val ownerResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                (baseCode or 0x208).toShort(), (-byteTable[2]).toShort(),
                                byteTable[22], ownerResult
                            )
                            val ownerClass = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                550.toShort(), (baseCode or 0x163).toShort(),
                                byteTable[52], methodResult
                            )
                            ownerClass.getMethod(methodResult[0] as String).invoke(target)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                        emvCtx.objectInput = value
                        emvCtx.execute(3)
                    }
                    -6 -> {
                        emvCtx.frameSize = 3
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        // Three inputs are read in order: an IntArray, an int treated as true when
                        // nonzero, and a String. All three go to decodeName, and slot 0 of
                        // nameResult must hold a non-null String for the cast to pass.
                        val codes = emvCtx.result as IntArray
                        emvCtx.execute(14)
                        val flag = emvCtx.intResult != 0
                        emvCtx.execute(2)
                        val text = emvCtx.result as String
                        val nameResult = arrayOfNulls<Any?>(1)
                        decodeName(codes, flag, text, nameResult)
                        emvCtx.objectInput = nameResult[0] as String
                        emvCtx.execute(3)
                    }
                    -5 -> {
                        emvCtx.objectInput = ""
                        emvCtx.execute(3)
                    }
                    -4 -> {
                        // Hands back an empty IntArray, the type the -6 branch reads first.
                        emvCtx.objectInput = intArrayOf()
                        emvCtx.execute(3)
                    }
                    -3 -> {
                        emvCtx.frameSize = 2
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        val first = emvCtx.result
                        emvCtx.execute(2)
                        val second = emvCtx.result
                        // Same static two-parameter call as sendCommand's -3 branch, resolved from
                        // identical arguments; the result is discarded.
                        try {
                            val ownerResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                526.toShort(), 602.toShort(),
                                byteTable[43], ownerResult
                            )
                            val ownerClass = Class.forName(ownerResult[0] as String)
                            val nameStart = (baseCode or 0x203).toShort()
                            val methodResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                nameStart, (nameStart.toInt() or 0x60).toShort(),
                                byteTable[1696], methodResult
                            )
                            val methodName = methodResult[0] as String
                            val firstTypeResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                (baseCode or 0x208).toShort(), 651.toShort(),
                                byteTable[22], firstTypeResult
                            )
                            val firstType = Class.forName(firstTypeResult[0] as String)
                            val secondTypeResult = arrayOfNulls<Any?>(1)
                            decodeString(
                                (baseCode or 0x208).toShort(), (-byteTable[2]).toShort(),
                                byteTable[22], secondTypeResult
                            )
                            val secondType = Class.forName(secondTypeResult[0] as String)
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                    }
                    -2 -> {
                        // -5 and -2 hand back the same empty string.
                        emvCtx.objectInput = ""
                        emvCtx.execute(3)
                    }
                    -1 -> {
                        instructionPointer = 11
                        continue
                    }
                    else -> {}
                }
            } catch (ex: Throwable) {
                // For example, a failure while instructionPointer is 28 has next 29, inside 27 to
                // 31, and is recovered at 25; a failure at 31 has next 32 and is rethrown to the
                // caller.
                if (next < 27 || next > 31) {
                    throw ex
                }
                // The caught Throwable itself becomes the object input before opcode 30 runs.
                emvCtx.objectInput = ex
                emvCtx.execute(30)
                instructionPointer = 25
                continue
            }
            instructionPointer = next
        }
    }

    /**
     * Runs a third program against an EmvKt built only from the response data, with no class or
     * instruction bytes.
     */
    override fun processResponse(data: ByteArray?): ByteArray {

        val emvSimulator = EmvKt(this, data)

        val sourceOut = arrayOfNulls<Any>(1)
        // sizeKey 333 gives a 223-character source. baseCode or 0x168 is 380 with baseCode 20, so
        // the table is read from index 385 through 606.
        decodeString(333.toShort(), (baseCode or 0x168).toShort(), byteTable[999], sourceOut)
        val source = sourceOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        // Same one-character separator as in the other two interpreters.
        decodeString(555.toShort(), (-byteTable[2]).toShort(), (byteTable[999] + 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String

        // Splits the encoded command sequence into its parts
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString((baseCode or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], classOut)
            val klass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(551.toShort(), 104.toShort(), byteTable[109], nameOut)
            val name = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeString((baseCode or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], typeOut)
            val paramType = Class.forName(typeOut[0] as String)
            // Splits source by separator through the same reflective method as sendCommand.
            klass.getMethod(name, paramType).invoke(source, separator) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts every part into an opcode
        val ops = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            // Same two-step conversion of each piece into an Int as in the other interpreters.
            val operation = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeString(539.toShort(), 108.toShort(), byteTable[22], classOut)
                val klass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(549.toShort(), (baseCode or 0x68).toShort(), byteTable[33], nameOut)
                val name = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString((baseCode or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], typeOut)
                val paramType = Class.forName(typeOut[0] as String)
                val parsed = klass.getMethod(name, paramType).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(539.toShort(), 108.toShort(), byteTable[22], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(548.toShort(), 130.toShort(), byteTable[52], getterOut)
                valueClass.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = operation
        }

        // Runs the opcodes; a failure after the ops 57..61 resumes at the handler at 56
        var pc = 0
        while (true) {
            // As in readRecord, next is fixed for the iteration; redirects go through pc and
            // continue.
            val next = pc + 1
            try {
                // Cases cover -30 to -1; any other return value advances to next.
                when (emvSimulator.execute(ops[pc])) {
                    -30 -> {
                        pc = 62
                        continue
                    }
                    -29 -> {
                        emvSimulator.execute(27)
                        // intResult 1 jumps to 57 and any other value to 35, so this branch never
                        // falls through.
                        if (emvSimulator.intResult != 1) {
                            pc = 35
                            continue
                        }
                        pc = 57
                        continue
                    }
                    -28 -> {
                        emvSimulator.execute(7)
                        throw emvSimulator.result as Throwable
                    }
                    -27 -> {
                        pc = 63
                        continue
                    }
                    -26 -> {
                        pc = 65
                        continue
                    }
                    -25 -> {
                        // Opcode 23 with result 0 jumps to 55; the -22 branch below makes the same
                        // test with target 46. Otherwise both fall through to next.
                        emvSimulator.execute(23)
                        if (emvSimulator.intResult == 0) {
                            pc = 55
                            continue
                        }
                    }
                    -24 -> {
                        pc = 1
                        continue
                    }
                    -23 -> {
                        pc = 47
                        continue
                    }
                    -22 -> {
                        emvSimulator.execute(23)
                        if (emvSimulator.intResult == 0) {
                            pc = 46
                            continue
                        }
                    }
                    -21 -> {
                        emvSimulator.frameSize = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        // savedValue is a companion slot shared across calls and instances.
                        savedValue = emvSimulator.intResult
                    }
                    -20 -> {
                        // presetValue is loaded as the int output without any input being read.
                        emvSimulator.frameSize = presetValue
                        emvSimulator.execute(9)
                    }
                    -19 -> {
                        emvSimulator.execute(7)
                        // The only normal return; result must be a ByteArray or the cast throws.
                        return emvSimulator.result as ByteArray
                    }
                    -18 -> {
                        pc = 37
                        continue
                    }
                    -17 -> {
                        pc = 48
                        continue
                    }
                    -16 -> {
                        emvSimulator.frameSize = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        // Hex string to bytes, handed back as the object output.
                        emvSimulator.objectInput = (emvSimulator.result as String).hexStringToByteArray()
                        emvSimulator.execute(3)
                    }
                    -15 -> {
                        emvSimulator.frameSize = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val target = emvSimulator.result
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(550.toShort(), (baseCode or 0x163).toShort(), byteTable[52], nameOut)
                            klass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.objectInput = value
                        emvSimulator.execute(3)
                    }
                    -14 -> {
                        // Five ints are read and narrowed as in sendCommand's -12 branch, so 300
                        // in the third read becomes the Byte 44.
                        emvSimulator.frameSize = 5
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        val first = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val second = emvSimulator.intResult.toShort()
                        emvSimulator.execute(14)
                        val third = emvSimulator.intResult.toByte()
                        emvSimulator.execute(14)
                        val fourth = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val fifth = emvSimulator.intResult
                        val out = arrayOfNulls<Any>(1)
                        decodeAlias(first, second, third, fourth, fifth, out)
                        // Unlike sendCommand's -12 branch, the slot is cast to a non-null String,
                        // so a null there throws.
                        emvSimulator.objectInput = out[0] as String
                        emvSimulator.execute(3)
                    }
                    -13 -> {
                        emvSimulator.frameSize = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(44)
                        // getPackedPositionChild takes the child position out of the packed long
                        // read through execute(44) into longResult, and gives -1 when the packed
                        // value is not of the child type.
                        emvSimulator.frameSize = ExpandableListView.getPackedPositionChild(emvSimulator.longResult)
                        emvSimulator.execute(9)
                    }
                    -12 -> {
                        // A fixed constant becomes the int output; -10, -7 and -4 do the same with
                        // other constants.
                        emvSimulator.frameSize = -1894550971
                        emvSimulator.execute(9)
                    }
                    -11 -> {
                        emvSimulator.frameSize = 2
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val text = emvSimulator.result as CharSequence
                        emvSimulator.execute(14)
                        // TextUtils.indexOf gives the first index of the char in text, or -1; with
                        // text "abcab" and 'b' the output is 1.
                        emvSimulator.frameSize = TextUtils.indexOf(text, emvSimulator.intResult.toChar())
                        emvSimulator.execute(9)
                    }
                    -10 -> {
                        emvSimulator.frameSize = 1519322594
                        emvSimulator.execute(9)
                    }
                    -9 -> {
                        emvSimulator.frameSize = 3
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val text = emvSimulator.result as CharSequence
                        emvSimulator.execute(14)
                        val offset = emvSimulator.intResult
                        emvSimulator.execute(14)
                        // TextUtils.getCapsMode reports which of the requested capitalization mode
                        // bits, given as the third value, apply at offset in text, and that bit
                        // set becomes the int output.
                        emvSimulator.frameSize = TextUtils.getCapsMode(text, offset, emvSimulator.intResult)
                        emvSimulator.execute(9)
                    }
                    -8 -> {
                        emvSimulator.frameSize = 3
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        val first = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val second = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val third = emvSimulator.intResult
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x202).toShort(), 709.toShort(), byteTable[96], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(553.toShort(), 730.toShort(), byteTable[31], nameOut)
                            // The three ints go to a static method taking three primitive ints:
                            // the 22-character class from base or 0x202 and a 3-character name
                            // (sizeKey 553).
                            klass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.frameSize = value
                        emvSimulator.execute(9)
                    }
                    -7 -> {
                        emvSimulator.frameSize = -16777216
                        emvSimulator.execute(9)
                    }
                    -6 -> {
                        // Hands back the long -1 through longInput and execute(35), the long
                        // output step also used by -5.
                        emvSimulator.longInput = -1L
                        emvSimulator.execute(35)
                    }
                    -5 -> {
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x202).toShort(), 666.toShort(), byteTable[96], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x201).toShort(), 687.toShort(), byteTable[1696], nameOut)
                            // A no-argument static method supplies the Long handed back as the
                            // long output. It is found on a 22-character class (base or 0x202, len
                            // 666) under a 23-character name.
                            klass.getMethod(nameOut[0] as String).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.longInput = value
                        emvSimulator.execute(35)
                    }
                    -4 -> {
                        emvSimulator.frameSize = 1465032789
                        emvSimulator.execute(9)
                    }
                    -3 -> {
                        emvSimulator.frameSize = 2
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val first = emvSimulator.result
                        emvSimulator.execute(2)
                        val second = emvSimulator.result
                        // Same static two-parameter call as the -3 branches of the other
                        // interpreters; the result is discarded.
                        try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(526.toShort(), 602.toShort(), byteTable[43], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameKey = (baseCode or 0x203).toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, (nameKey.toInt() or 0x60).toShort(), byteTable[1696], nameOut)
                            val name = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x208).toShort(), 651.toShort(), byteTable[22], firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString((baseCode or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            klass.getMethod(name, firstType, secondType).invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        // Empty string handed back as the object output.
                        emvSimulator.objectInput = ""
                        emvSimulator.execute(3)
                    }
                    -1 -> {
                        pc = 31
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // For example, a failure at pc 60 has next 61 and resumes at 56, while one at pc
                // 62 has next 63 and is rethrown to the caller.
                if (next < 58 || next > 62) {
                    throw e
                }
                emvSimulator.objectInput = e
                emvSimulator.execute(30)
                pc = 56
                continue
            }
            pc = next
        }
    }

    /**
     * Holds all the shared state: the decoding table, baseCode and the int slots the three
     * interpreters write and read. Being in the companion, all of it is shared across calls and
     * instances.
     */
    companion object {
        /**
         * Is 0 until initialize runs and 20 afterwards. Callers OR it into their keys, e.g. 20 or
         * 0x208 = 540, so changing it changes every key built from it.
         */
        private var baseCode = 0
        /**
         * lateinit: any decodeString call before initialize throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var byteTable: ByteArray

        private var counter = 0

        // Builds a string by walking the byte table from the given offset, subtracting each entry from a running value.
        private fun decodeString(sizeKey: Short, len: Short, key: Byte, out: Array<Any?>) {
            // The running value starts at 118 minus the key, e.g. key 18 gives 100. Each later
            // byte is the previous value minus one more table entry, and only the low 8 bits are
            // kept when stored.
            var b = 118 - key
            if (byteTable == null) { b = -b + (555 - sizeKey) }
            // The output length is 556 - sizeKey, so 551 yields five characters and 555 one.
            // sizeKey must stay at or below 555: 556 leaves an empty buffer that the first store
            // overruns, and larger values make the size negative.
            val buf = ByteArray(556 - sizeKey)
            var i = 555 - sizeKey; var j = 0
            while (true) {
                buf[j] = b.toByte()
                if (j == i) break
                // Entry j is read from index len + 4 + j, so a string of n characters reads
                // indices len + 5 through len + 3 + n, and the table must be longer than that.
                b = -byteTable!![(++j) + len + 4] + b
            }
            // Each byte is masked to 0..255 and mapped straight to the char with that code, so a
            // stored byte of -1 becomes char 255.
            out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 255).toChar() })
        }

        @JvmStatic
        internal fun initialize() {
            val bytes = ByteArray(1906)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 1906)
            byteTable = bytes
            baseCode = 20
        }
        // Fields of the other pieces of this class.
        private var storedValue = 0
        /**
         * Written by readRecord's -20 branch and read back by its -12 branch.
         */
        private var defaultValue = 0
        private var charBuffer: CharArray? = null
        private var commandCount = 0
        private var baseOffset = 0
        private var resultBuffer: ByteArray? = null
        private var shortTable: ShortArray? = null
        /**
         * Read by sendCommand's -18 branch as its int output.
         */
        private var presetFrameSize = 0
        /**
         * Written by sendCommand's -19 branch.
         */
        private var lastIntResult = 0
        private var charTable: CharArray? = null
        private var charTableIndex = 0
        private var shortTableIndex = 0
        private var byteTableIndex = 0
        /**
         * Written by processResponse's -21 branch.
         */
        private var savedValue = 0
        /**
         * Read by processResponse's -20 branch as its int output.
         */
        private var presetValue = 0
        private var baseScale = 0
        private var mixKey = 0

        /**
         * Runs when the class is first initialized, so byteTable and baseCode are set before any
         * instance can call an interpreter.
         */
        init {
            initialize()
        }

        // The char-table decoders of this card are not in the tree; they are declared with the
        // callers' signatures only.
        private fun decodeAlias(first: Int, second: Short, third: Byte, fourth: Int, fifth: Int, out: Array<Any?>): Unit =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        private fun decodeName(codes: IntArray, flag: Boolean, text: String, out: Array<Any?>): Unit =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        // Throws the given throwable unchanged, checked or not.
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException = throw thrown
    }
}
