/*
 * Reads a mock card record by building an EmvKt context from the SFI, record number and length
 * constraint, then turning decoded text into a list of integer instruction codes through
 * reflective calls. A loop walks that list with an instruction pointer and passes each code to the
 * context's execute. The negative codes it returns choose what happens next: a jump, a transfer of
 * values between the context and the companion fields, or a further reflective call. The call ends
 * by returning the context's result as a ByteArray or by throwing an exception. storedValue and
 * defaultValue live in the companion, so every instance shares them across calls.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

class MockMasterCard: IMockCard {

    private val accountNumber: String


    /**
     * State shared by every MockMasterCard instance; storedValue and defaultValue are written and
     * read by the instruction loop in readRecord, so concurrent calls see each other's values.
     */
    companion object {
        /**
         * Combined with small offsets by bitwise or to form the first and second arguments of
         * several decodeString calls.
         */
        private val baseCode: Int

        /**
         * Read at fixed indices up to 1696, so it must hold at least 1697 entries or readRecord
         * fails with an index exception; the entry at index 2 is also negated to form a
         * decodeString argument.
         */
        private val byteTable: ByteArray

        /**
         * Written by code -13 from the context's intResult and later used by code -19 as the frame
         * size for execute(9).
         */
        private var storedValue = 0

        /**
         * Written by code -20 from the context's intResult and later used by code -12 as the frame
         * size for execute(9).
         */
        private var defaultValue = 0

        private var charBuffer: CharArray? = null

        private var commandCount = 0

        private var baseOffset = 0

        private var resultBuffer: ByteArray? = null

    }

    /**
     * Returns the record bytes produced when an instruction yields code -11; any exception raised
     * outside the handled range propagates to the caller.
     */
    override fun readRecord(sfi: Byte, record: Byte, lengthConstraint: ByteArray): ByteArray {
        // Every instruction below runs against this one context, which carries values between
        // steps through result, intResult, objectInput and frameSize.
        val emvCtx = EmvKt(this, sfi, record, lengthConstraint)

        // decodeString reports its text through the first slot of a one-element array; the cast
        // that follows fails if that slot is left null or holds a non-String.
        val sourceResult = arrayOfNulls<Any?>(1)
        decodeString(
            402.toShort(), (baseCode or 0x6C0).toShort(),
            byteTable[999], sourceResult
        )
        val source = sourceResult[0] as String
        val argumentResult = arrayOfNulls<Any?>(1)
        decodeString(
            555.toShort(), (-byteTable[2]).toShort(),
            (byteTable[999] + 1).toByte(), argumentResult
        )
        val argument = argumentResult[0] as String

        // The decoded text is turned into an array of instruction codes through reflection.
        val parts = try {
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
            // Calls an instance method on the decoded source text with the decoded argument; its
            // return value must be an array, one element per instruction.
            ownerClass.getMethod(methodName, paramClass).invoke(source, argument) as Array<*>
        } catch (ex: Throwable) {
            // Reflective invoke wraps a thrown exception in another one, so rethrowing the cause
            // lets the target method's own exception reach the caller; exceptions without a cause
            // are rethrown as they are.
            throw ex.cause ?: ex
        }
        // Instruction i comes from element i of the split result, so the order of parts is the
        // order of execution.
        val instructions = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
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
                // The null receiver makes this a static call that converts the text part into an
                // object.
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
                // A no-argument method on the converted object supplies the int code; a non-Int
                // return fails the cast.
                valueClass.getMethod(valueNameResult[0] as String).invoke(converted) as Int
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
            instructions[i] = value
        }

        // Runs the instruction codes on the EMV context. A failure in instructions 26 to 30
        // is handed to the context and execution resumes at instruction 25.
        var instructionPointer = 0
        // The loop has no exit condition: it ends by return at code -11 or by an exception. An
        // index outside instructions also throws inside the try, so the catch treats it like any
        // other failure.
        while (true) {
            // Computed before execute so the catch below can test the position of the failing
            // instruction; cases that jump set the pointer themselves and skip the advance at the
            // bottom.
            val next = instructionPointer + 1
            try {
                // Only the negative codes listed here change flow or move data; any other return
                // value falls through to the next instruction.
                when (emvCtx.execute(instructions[instructionPointer])) {
                    -25 -> {
                        instructionPointer = 41
                        continue
                    }
                    -24 -> {
                        // Runs instruction code 27 and branches on its int result: 94 jumps to
                        // index 26, and any other value, for example 38, jumps to index 14.
                        emvCtx.execute(27)
                        val status = emvCtx.intResult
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
                        // A zero int result jumps to index 39; a non-zero one falls through to the
                        // next instruction.
                        emvCtx.execute(15)
                        if (emvCtx.intResult == 0) {
                            instructionPointer = 39
                            continue
                        }
                    }
                    -20 -> {
                        // In the cases that follow, the frame size set before execute(1) matches
                        // the number of values then read through execute(2) or execute(14), for
                        // example 3 for code -6.
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(14)
                        defaultValue = emvCtx.intResult
                    }
                    -19 -> {
                        // The frame size comes from a value that code -13 captured earlier,
                        // possibly during a previous call, since storedValue is shared.
                        emvCtx.frameSize = storedValue
                        emvCtx.execute(9)
                    }
                    -18 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(2)
                        // The hash code of the value just read becomes the frame size; a null
                        // result throws here and is handled by the catch below.
                        emvCtx.frameSize = emvCtx.result!!.hashCode()
                        emvCtx.execute(9)
                    }
                    -17 -> {
                        emvCtx.execute(7)
                        // The thrown value is still subject to the catch below, so inside the
                        // handled range it is passed back to the context instead of leaving
                        // readRecord.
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
                        // A zero int result jumps to index 24; otherwise execution continues at
                        // the next instruction.
                        emvCtx.execute(23)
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
                        storedValue = emvCtx.intResult
                    }
                    -12 -> {
                        emvCtx.frameSize = defaultValue
                        emvCtx.execute(9)
                    }
                    -11 -> {
                        emvCtx.execute(7)
                        // The cast requires the context's result to be a ByteArray at this point.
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
                        // The popped value must be a hex String; its bytes are handed to the
                        // context through objectInput and execute(3).
                        emvCtx.objectInput = hexStringToByteArray(emvCtx.result as String)
                        emvCtx.execute(3)
                    }
                    -7 -> {
                        emvCtx.frameSize = 1
                        emvCtx.execute(1)
                        emvCtx.execute(2)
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
                            // Calls a no-argument method on the popped value and passes its return
                            // value back through execute(3).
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
                        val codes = emvCtx.result as IntArray
                        emvCtx.execute(14)
                        // Any non-zero int counts as true for decodeName's flag.
                        val flag = emvCtx.intResult != 0
                        emvCtx.execute(2)
                        val text = emvCtx.result as String
                        val nameResult = arrayOfNulls<Any?>(1)
                        // decodeName receives the codes, flag and text and writes its String into
                        // nameResult.
                        decodeName(codes, flag, text, nameResult)
                        emvCtx.objectInput = nameResult[0] as String
                        emvCtx.execute(3)
                    }
                    -5 -> {
                        // Codes -5 and -2 both pass an empty String to execute(3), and code -4
                        // passes an empty IntArray.
                        emvCtx.objectInput = ""
                        emvCtx.execute(3)
                    }
                    -4 -> {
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
                            // Static call on two popped values; its return value is discarded, so
                            // nothing is passed back to the context.
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                    }
                    -2 -> {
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
                // For example, a failure at instructions[28] gives next 29, so the exception is
                // stored in objectInput, execute(30) runs and the loop resumes at index 25; a
                // failure at instructions[25] gives next 26 and is rethrown.
                if (next < 27 || next > 31) {
                    throw ex
                }
                emvCtx.objectInput = ex
                emvCtx.execute(30)
                instructionPointer = 25
                continue
            }
            // Normal advance for cases that neither jump nor return.
            instructionPointer = next
        }
    }

}
