package io.weldaria.softpos.kernelsdk.utils

import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReaderEnableDecoder
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1ReaderDecoder
import java.nio.charset.StandardCharsets
import reader.InternalReaderonMessage1

object DeviceInfoHelpers {

    private var offsetBase: Int = 0
    private var stateSlot: Int = 1
    private var buffer: ByteArray? = null
    private var bufferState: Int = 0
    private lateinit var charBuffer: CharArray

    private var floatSlot: Long = 0
    private var lowCounter: Int = 0
    private var highCounter: Int = 0
    private var auxLowCounter: Int = 0
    private var auxHighCounter: Int = 0

    init {
        bufferState = 0
        initCharBuffer()
        lowCounter = 0
        highCounter = 1
        auxLowCounter = 0
        auxHighCounter = 1
        initBuffer()
        val step = highCounter + 11
        lowCounter = step % 128
        val parity = step % 2
    }

    // Decodes a string from charBuffer, starting at offset, using keySeed and floatSlot
    private fun decryptString(
        offset: Int,
        length: Int,
        keySeed: Char,
        out: Array<Any?>
    ) {
        val parityCheck = 2 % 2
        val src = InternalReaderonMessage1()
        val tempArray = LongArray(length)
        src.index = 0
        while (src.index < length) {
            val step = offsetBase + 91
            stateSlot = step % 128
            if (step % 2 == 0) {
                val position = src.index
                tempArray[position] =
                    VasState.mix(
                        AmpReaderEnableDecoder.decodeChar(charBuffer[offset % position]),
                        position,
                        floatSlot,
                        keySeed
                    )
            } else {
                val position = src.index
                tempArray[position] =
                    VasState.mix(
                        AmpReaderEnableDecoder.decodeChar(charBuffer[offset + position]),
                        position,
                        floatSlot,
                        keySeed
                    )
            }
            WiseasyV1ReaderDecoder.advance(src, src)
        }

        val dst = CharArray(length)
        // The same counter is reused for the second pass, so it must restart at zero.
        src.index = 0
        while (src.index < length) {
            val step = offsetBase + 7
            stateSlot = step % 128
            val parity = step % 2
            // Narrowing to Int then Char keeps only the low 16 bits of each mixed value.
            dst[src.index] = tempArray[src.index].toInt().toChar()
            WiseasyV1ReaderDecoder.advance(src, src)
        }
        out[0] = String(dst)
    }

    // Decodes a string of length + 1 bytes from buffer, starting after offset
    private fun decryptBytes(offset: Short, start: Byte, length: Short, out: Array<Any?>) {
        // position is incremented before each read, so the first table byte used is at offset + 5.
        var position = offset + 4
        val table = buffer
        // The first output byte is start + 44 and needs no table read.
        var current = start + 44
        // The loop writes indices 0 through length and returns once index equals length.
        val result = ByteArray(length + 1)
        var index = -1
        if (table == null) {
            current = position + length - 3
        }
        while (true) {
            index++
            result[index] = current.toByte()
            position++
            if (index == length.toInt()) {
                // ISO_8859_1 maps each byte to one char, so the string has length + 1 chars.
                out[0] = String(result, StandardCharsets.ISO_8859_1)
                return
            }
            // Each output byte is the previous value plus the next table byte minus 3, so a value
            // of 50 followed by a table byte of 10 gives 57.
            current = current + table!![position] - 3
        }
    }

}
