/*
 * Converts between byte arrays and hexadecimal text in both directions, with String and
 * StringBuilder forms of each. Encoding splits each byte into two digits looked up in hexDigits.
 * Decoding maps each character pair through hexCharToInt, which rejects anything outside 0-9, A-F
 * and a-f. hexDigits and the rejection message are both built at runtime by decodeString, which
 * substitutes character pairs through a table derived from cipherTable and then xors every
 * character with a fixed mask.
 */
package io.weldaria.softpos.kernelsdk.utils

import android.graphics.Color
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import e.b.a.InternalReaderLoopExit
import e.b.a.InternalReadercancelReading1

private val cipherTable = charArrayOf()
private const val CIPHER_KEY = '\ue372'

fun ByteArray.toHexString(): String {
    val hexChars = CharArray(size * 2)
    var hexChar = 0
    for (byte in this) {
        // Masking with 0xFF makes the byte unsigned: byte -1 becomes 255, so index / 16 and index
        // % 16 are both 15, and the output gets the digit at position 15 twice.
        val index = byte.toInt() and 0xFF
        // hexDigits must hold at least 16 characters, because both lookups can reach index 15.
        hexChars[hexChar * 2] = hexDigits[index / 16]
        hexChars[hexChar * 2 + 1] = hexDigits[index % 16]
        hexChar++
    }
    return String(hexChars)
}
fun ByteArray.toHexStringBuilder(): StringBuilder {
    val hexChars = CharArray(size * 2)
    var hexChar = 0

    for (byte in this) {
        val index = byte.toInt() and 0xFF
        hexChars[hexChar * 2] = hexDigits[index / 16]
        hexChars[hexChar * 2 + 1] = hexDigits[index % 16]
        hexChar++
    }

    // Convert the char array to a StringBuilder
    return StringBuilder().apply {
        for (char in hexChars) {
            append(char)
        }
    }
}

/**
 * Top-level initialisation builds the digit table once, and the result is interned.
 */
private val hexDigits = decodeString(
    -16777200 - Color.rgb(0, 0, 0),
    (ExpandableListView.getPackedPositionType(0L) + 47).toByte(),
    ""
).intern().toCharArray()

fun String?.hexStringToByteArray(): ByteArray {
    // A null receiver is treated as empty text, so it yields an empty array rather than throwing.
    val hexString = this ?: "" // Use empty string if null
    val len = hexString.length
    val byteArray = ByteArray(len / 2)

    // Each step consumes two characters, so the text must have even length; with odd length the
    // read at i + 1 runs past the end and throws.
    for (i in 0 until len step 2) {
        val high = hexCharToInt(hexString[i])
        val low = hexCharToInt(hexString[i + 1])
        // Byte plus Byte gives an Int here: for "FF", 240 becomes byte -16, adding 15 gives -1,
        // and toByte keeps 0xFF.
        byteArray[i / 2] = ((high shl 4).toByte() + low.toByte()).toByte()
    }

    return byteArray
}
/**
 * Accepts both upper- and lower-case digits; the exception message ends with the rejected
 * character followed by a quote.
 */
@Suppress("DEPRECATION")
private fun hexCharToInt(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'A'..'F' -> c - 'A' + 10
    in 'a'..'f' -> c - 'a' + 10
    else -> throw RuntimeException(
        decodeString(
            18 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            (100 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(),
            ""
        ).intern() + c + '\''
    )
}
fun StringBuilder.hexStringToByteArray(): ByteArray {
    val len = length
    val byte = ByteArray(len / 2)

    var i = 0
    while (i < len) {
        // Convert two hex characters to one byte
        val high = hexCharToInt(this[i])
        val low = hexCharToInt(this[i + 1])

        // Combine high and low parts into a single byte
        byte[i / 2] = ((high shl 4) or low).toByte()

        // Move to the next pair of hex characters
        i += 2
    }

    return byte
}

// Decodes a string constant: pairwise table substitution followed by an xor mask.
private fun decodeString(length: Int, shift: Byte, encoded: String): String {
    // encoded must hold at least length characters, since indices up to length - 1 are read.
    val chars = encoded.toCharArray()
    val state = InternalReaderLoopExit()
    val table = cipherTable
    val alphabet = CharArray(table.size)
    for (k in table.indices) {
        alphabet[k] = CellSignal.transformChar(table[k])
    }
    val width = CellSignal.transformChar(CIPHER_KEY)
    val result = CharArray(length)
    val pairLength: Int
    // With odd length, the last character is never paired and only has shift subtracted.
    if (length % 2 != 0) {
        pairLength = length - 1
        result[pairLength] = chars[pairLength] - shift.toInt()
    } else {
        pairLength = length
    }
    if (pairLength > 1) {
        state.loopIndex = 0
        while (state.loopIndex < pairLength) {
            state.exitChar = chars[state.loopIndex]
            state.exitFlag = chars[state.loopIndex + 1]
            // A pair of identical characters skips the table, and each character only has shift
            // subtracted.
            if (state.exitChar == state.exitFlag) {
                result[state.loopIndex] = state.exitChar - shift.toInt()
                result[state.loopIndex + 1] = state.exitFlag - shift.toInt()
            } else if (CellSignal.locate(
                    state, state, width, state, state, width, state, state, width, state, state, width, state
                ) == state.exitEnd
            ) {
                // Both table indices are row * width + column, taken from the state fields that
                // the preceding calls leave set.
                val firstIndex = InternalReadercancelReading1.c(
                    state, state, width.code, width.code, state, state, width.code, width.code, state, width.code, state
                )
                val secondIndex = state.loopLimit * width.code + state.exitEnd
                result[state.loopIndex] = alphabet[firstIndex]
                result[state.loopIndex + 1] = alphabet[secondIndex]
            } else if (state.loopCount == state.loopLimit) {
                // Same-row pairs step each column back by one with wraparound: with width 5,
                // column 0 becomes (0 + 5 - 1) % 5 = 4.
                state.exitStart = (state.exitStart + width.code - 1) % width.code
                state.exitEnd = (state.exitEnd + width.code - 1) % width.code
                val firstIndex = state.loopCount * width.code + state.exitStart
                val secondIndex = state.loopLimit * width.code + state.exitEnd
                result[state.loopIndex] = alphabet[firstIndex]
                result[state.loopIndex + 1] = alphabet[secondIndex]
            } else {
                // Pairs in different rows swap columns, so each character takes the other one's
                // column in its own row.
                val firstIndex = state.loopCount * width.code + state.exitEnd
                val secondIndex = state.loopLimit * width.code + state.exitStart
                result[state.loopIndex] = alphabet[firstIndex]
                result[state.loopIndex + 1] = alphabet[secondIndex]
            }
            state.loopIndex += 2
        }
    }
    // The xor runs last, over every position, including the unpaired odd character.
    for (k in 0 until length) {
        result[k] = (result[k].code xor 0x359a).toChar()
    }
    return String(result)
}
