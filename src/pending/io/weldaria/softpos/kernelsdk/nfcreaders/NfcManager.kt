package io.weldaria.softpos.kernelsdk.nfcreaders

import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReaderEnableReader1
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1Reader1
import reader.InternalReaderinitReader11
import reader.InternalReaderonDeclinedOutcome1
import reader.InternalReaderonMessage1

object NfcManager {

    // Counters stepped on every decode call; their parity only picks dead branches.
    private var decodeFlag = 0
    private var decodeCounter = 1
    private var decodeState = 0
    private var charTable: CharArray? = null
    private var activeReader: NfcReader? = null
    private var byteTable: ByteArray? = null
    private var decodeKey2 = 0L
    private var stringKey = 0L
    private var initCounter = 0
    private var initFlag = 0
    private var branchCounter = 0
    private var branchFlag = 0

    /**
     * Runs once, on first access to NfcManager, so the tables and keys are set before any decode
     * call.
     */
    init {
        decodeState = 0
        byteTable = null
        loadTables()
        initCounter = 0
        initFlag = 1
        branchCounter = 0
        branchFlag = 1
        loadKeys()
        val step = initCounter + 119
        initFlag = step % 128
        val parity = step % 2
    }

    /**
     * Needs at least four decoded chars, the key block; a shorter input makes the String built
     * below throw. The text goes to result[0].
     */
    private inline fun decryptString(s: String?, offset: Int, result: Array<Any?>) {
        val check = 2 % 2
        val chars = s?.toCharArray()
        val outcome = InternalReaderonDeclinedOutcome1()
        val decoded = InternalReaderonDeclinedOutcome1.prepareChars(stringKey xor 0x2352afcd87350586L, chars, offset)
        outcome.index = 4
        val step = decodeCounter + 73
        decodeFlag = step % 128
        if (step % 2 != 0) {
            val filler = 3 % 5
        }
        // The first four chars are the key block; each following char is mixed with one of them.
        while (outcome.index < decoded.size) {
            outcome.offset = outcome.index - 4
            decoded[outcome.index] = InternalReaderinitReader11.decodeChar(
                decoded[outcome.index].code xor decoded[outcome.index % 4].code, outcome.offset, stringKey
            )
            InternalReaderinitReader11.advance(outcome, outcome)
        }
        // The four key chars are left out, so the text is four chars shorter than the input.
        val text = String(decoded, 4, decoded.size - 4)
        val endStep = decodeCounter + 29
        decodeFlag = endStep % 128
        if (endStep % 2 != 0) {
            throw NullPointerException()
        }
        result[0] = text
    }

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
            // Reads charTable from start to start + len - 1, so the table must already be loaded
            // and that long.
            values[index] = VasState.decodeValue(
                AmpReaderEnableReader1.toCode(charTable!![start + index]), index,
                decodeKey2, key
            )
            WiseasyV1Reader1.advance(message, message)
            val nextStep = decodeCounter + 45
            decodeFlag = nextStep % 128
            if (nextStep % 2 != 0) {
                val filler = 4 % 4
            }
        }
        val chars = CharArray(len)
        message.index = 0
        while (message.index < len) {
            // Only the low 16 bits of each value survive the narrowing to Char.
            chars[message.index] = values[message.index].toInt().toChar()
            WiseasyV1Reader1.advance(message, message)
        }
        result[0] = String(chars)
    }

    private fun decodeBytes(length: Int, xorKey: Byte, start: Int, result: Array<Any?>) {
        var index = 4424 - start
        var value = 118 - xorKey
        // Length must be below 2828: 2827 gives one byte, and 2828 gives an empty array that fails
        // on the first write.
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
            // Value is an Int, so toByte keeps only its low eight bits and the running difference
            // wraps modulo 256.
            decoded[position] = value.toByte()
            index++
            if (++position == size) {
                // Each byte becomes the char with the same low eight bits.
                result[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // Each byte is the previous value minus the next table entry. With xorKey 0, the first
            // byte is 118.
            value += -table!![index]
        }
    }
}
