package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelBuildConfig
import io.weldaria.softpos.kernelsdk.utils.KernelError
import reader.nfc.runner.InternalReadernfcCommunicationRunner1

public class KernelTransactionData(
    private val amount: Long,
    private val otherAmount: Long,
    private val currencyNumericCode: Int?,
    private val currencyDefaultFractionDigits: Int,
    private val transactionType: KernelTransactionType,
    private val transactionTimeStamp: Long,
    private val transactionTimestampOffsetSeconds: Int
) {
    companion object {
        private var cachedInt: Int = 0
        private var cachedStrInt: Int = 1
        private var bytes: ByteArray? = null
        private var pos1: Int = 0
        private var pos2: Int = 0
        private var marker: Int = 0
        private var state: Int = 0

        /**
         * Runs once when the companion is first used, so loadBuffer and the state value are in
         * place before either decoder can read bytes or state.
         */
        init {
            pos1 = 0
            loadBuffer()
            pos2 = 0
            marker = 1
            state = 812701258
        }

        // Decodes an obfuscated string and stores the result in runners[0].
        private fun decipherString(identifier: String?, length: Int, padding: Int, reverse: Boolean,
                                   compareIdentifier: Int, runners: Array<Any?>) {
            val shift = 2 % 2
            val chars: CharArray? = identifier?.toCharArray()
            val byteBuffer = InternalReadernfcCommunicationRunner1()

            // Each char is shifted by compareIdentifier, then passed through transformChar with
            // state; a null identifier throws only when length is above zero.
            var decodedChars = CharArray(length)
            byteBuffer.index = 0
            while (byteBuffer.index < length) {
                val step = cachedInt + 89
                cachedStrInt = step % 128
                val parity = step % 2
                byteBuffer.current = chars!![byteBuffer.index].code
                decodedChars[byteBuffer.index] = (byteBuffer.current + compareIdentifier).toChar()
                val index = byteBuffer.index
                decodedChars[index] = KernelBuildConfig.Companion.transformChar(decodedChars[index], state)
                KernelError.UnSupportedTransactionTypeError.advance(byteBuffer, byteBuffer)
            }

            // Rotates left by padding, e.g. length 5, padding 2 turns "abcde" into "cdeab";
            // padding above length makes arraycopy throw IndexOutOfBoundsException.
            if (padding > 0) {
                byteBuffer.shift = padding

                // Source and target would overlap, so both moves read from this copy.
                val tempArray = CharArray(length)
                System.arraycopy(decodedChars, 0, tempArray, 0, length)
                System.arraycopy(tempArray, 0, decodedChars, length - byteBuffer.shift, byteBuffer.shift)
                System.arraycopy(tempArray, byteBuffer.shift, decodedChars, 0, length - byteBuffer.shift)
            }

            if (reverse) {
                val step = cachedStrInt + 97
                cachedInt = step % 128
                val parity = step % 2

                val reversedChars = CharArray(length)

                byteBuffer.index = 0
                while (byteBuffer.index < length) {
                    val loopStep = cachedStrInt + 47
                    cachedInt = loopStep % 128
                    if (loopStep % 2 != 0) {
                        reversedChars[byteBuffer.index] = decodedChars[(length shl byteBuffer.index) - 1]
                    } else {
                        // Position i takes char length - 1 - i, so "abc" becomes "cba".
                        reversedChars[byteBuffer.index] = decodedChars[length - byteBuffer.index - 1]
                    }
                    KernelError.UnSupportedTransactionTypeError.advance(byteBuffer, byteBuffer)
                }
                decodedChars = reversedChars
            }

            val toString = String(decodedChars)
            val step = cachedStrInt + 119
            cachedInt = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            runners[0] = toString
        }

        // Builds a string from the byte table and stores it in decoded_strings[0].
        private fun decodeBytesToString(offset: Short, length: Int, key: Byte, decoded_strings: Array<Any?>) {
            // The result holds offset + 1 bytes: the starting keyIndex, then running sums of
            // buffer bytes, each cut to its low 8 bits. With keyIndex 10 and buffer bytes 3, -1
            // this gives 10, 13, 12.
            val countC = offset + 1
            val buffer = bytes
            var index = 4149 - length
            var keyIndex = key + 44
            val decodedArr = ByteArray(countC)
            var i: Int
            if (buffer == null) {
                var next = index
                next++
                keyIndex = index + keyIndex
                index = next
                i = 0
            } else {
                i = 0
            }
            while (true) {
                val j = i + 1
                decodedArr[i] = keyIndex.toByte()
                if (j == countC) {
                    // This constructor uses high byte 0, so each byte b becomes the char with code
                    // b and 0xFF, with no charset involved.
                    decoded_strings[0] = java.lang.String(decodedArr, 0)
                    return
                }
                val value = buffer!![index]
                index++
                keyIndex = value + keyIndex
                i = j
            }
        }
    }
}
