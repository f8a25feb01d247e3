/*
 * Builds short views of values for logs: preview keeps only the first and last code points of a
 * long string, and hashTag turns a string into a truncated lowercase hex digest so it can be
 * matched across log lines without being shown. hashTag resolves a class and methods by
 * reflection, using names that decodeString produces from the key constants above. It calls a
 * static method with "SHA-256", then calls a second method on that result with the string's UTF-8
 * bytes. decodeString writes its result into out[0], and each caller reads that slot right after
 * the call.
 */
package io.weldaria.terminalsdk.utils

import decoding.cipher.state.CipherState

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * XORed into each cipherTable char and into cipherKey before use; converting the result to Char
 * keeps only the low 16 bits.
 */
private const val CIPHER_MASK = 0x36935dcd86b0171dL

private var cipherTable: CharArray? = charArrayOf()

private var cipherKey: Char = '\u1718'

/**
 * Bundle `preview` utilities.
 * Goal: logs only the start and the end of a value when the value is long.
 *
 * - Default shows 4 chars from the start + 4 chars from the end, joined by [ellipsis].
 * - If the value is null -> [nullPlaceholder] ("<null>" by default).
 * - If not longer than [threshold] code points -> returned as is.
 */
fun Any?.preview(
    head: Int = 4,
    tail: Int = 4,
    threshold: Int = 12,
    nullPlaceholder: String = "<null>", // Change to "" if you want nothing printed
    ellipsis: String = ""
): String = when (this) {
    is String -> this.preview(head, tail, threshold, nullPlaceholder, ellipsis)
    // Checked after the String branch, so every other non-null type goes through toString first.
    null -> nullPlaceholder
    else -> this.toString().preview(head, tail, threshold, nullPlaceholder, ellipsis)
}

fun String?.preview(
    head: Int = 4,
    tail: Int = 4,
    threshold: Int = 12,
    nullPlaceholder: String = "<null>",
    ellipsis: String = ""
): String {
    if (this == null) return nullPlaceholder
    // Empty input returns at once, before any counting.
    if (isEmpty()) return ""

    // A negative head, tail or threshold is clamped to zero.
    val h = head.coerceAtLeast(0)
    val t = tail.coerceAtLeast(0)
    val limit = threshold.coerceAtLeast(0)

    // Unicode safe
    val codeLen = codePointCount(0, length)
    return if (codeLen > limit) {
        // With the defaults, a value of 13 code points gives 4 + 4 < 13 and is cut; the whole
        // value comes back here only when head and tail together would cover it.
        if (h + t >= codeLen) return this

        val headEnd = offsetByCodePoints(0, h)
        // For "abcdefghijklmnop" (16 code points), headEnd is 4 and tailStart is 12, giving "abcd"
        // + ellipsis + "mnop".
        val tailStart = offsetByCodePoints(0, codeLen - t)

        buildString {
            append(substring(0, headEnd))
            append(ellipsis)
            append(substring(tailStart))
        }
    } else this
}

/**
 * Short hex tag of the value (at least 4 chars, at most [length]) so it can be logged
 * without printing the value itself.
 */
fun String?.hashTag(length: Int = 12, nullPlaceholder: String = "<null>"): String {
    if (this == null) return nullPlaceholder
    if (isEmpty()) return ""

    val hasher: Any? = try {
        val className = arrayOfNulls<Any>(1)
        decodeString(
            (91 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            "",
            27 - View.MeasureSpec.makeMeasureSpec(0, 0),
            className
        )
        val owner = Class.forName(className[0] as String)
        val methodName = arrayOfNulls<Any>(1)
        decodeString(
            (KeyEvent.normalizeMetaState(0) + 13).toByte(),
            "",
            10 - Process.getGidForName(""),
            methodName
        )
        // The static method receives the algorithm name, and its result becomes the receiver of
        // the second reflective call below.
        owner.getMethod(methodName[0] as String, String::class.java).invoke(null, "SHA-256")
    } catch (e: Throwable) {
        // Reflection wraps failures of the invoked method, so the underlying cause is rethrown
        // when there is one.
        throw e.cause ?: e
    }

    val bytes = toByteArray(Charsets.UTF_8)
    val hash: ByteArray = try {
        val className = arrayOfNulls<Any>(1)
        decodeString(
            (91 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte(),
            "",
            27 - TextUtils.getCapsMode("", 0, 0),
            className
        )
        val owner = Class.forName(className[0] as String)
        val shift = (91 - KeyEvent.getDeadChar(0, 0)).toByte()
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val methodName = arrayOfNulls<Any>(1)
        decodeString(shift, "", timeout.compareTo(0L) + 5, methodName)
        // The UTF-8 bytes go in as the single argument, and the result is cast to the digest
        // bytes.
        owner.getMethod(methodName[0] as String, ByteArray::class.java).invoke(hasher, bytes) as ByteArray
    } catch (e: Throwable) {
        throw e.cause ?: e
    }

    // Sized for two hex characters per byte.
    val sb = StringBuilder(hash.size shl 1)
    for (b in hash) {
        // Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as "ff".
        val v = b.toInt() and 0xFF
        sb.append(Character.forDigit(v ushr 4, 16))
        sb.append(Character.forDigit(v and 0x0F, 16))
    }
    // The length is raised to at least 4 and capped at the full hex length, so a request for 2
    // still gives 4 digits.
    val hex = sb.substring(0, length.coerceAtLeast(4).coerceAtMost(sb.length))
    return hex
}

// Decodes an obfuscated string of the given length and stores it in out[0].
private fun decodeString(shift: Byte, encoded: String?, length: Int, out: Array<Any?>) {
    val chars: CharArray? = encoded?.toCharArray()
    val state = CipherState()
    var table = cipherTable
    if (table != null) {
        val source: CharArray = table
        // The table is rebuilt on every call by XORing each char with the mask.
        table = CharArray(source.size) { (source[it].code.toLong() xor CIPHER_MASK).toInt().toChar() }
    }
    val key: Char = (CIPHER_MASK xor cipherKey.code.toLong()).toInt().toChar()
    val res = CharArray(length)
    // An odd length leaves the last char without a partner, so it is only shifted down, and the
    // pair loop stops before it.
    val fit: Int = if (length % 2 != 0) {
        val idx: Int = length - 1
        res[idx] = (chars!![idx].code - shift).toChar()
        idx
    } else length
    if (fit > 1) {
        state.index = 0
        while (state.index < fit) {
            state.first = chars!![state.index]
            state.second = chars[state.index + 1]
            // A pair of equal chars is shifted down instead of looked up in the table.
            if (state.first == state.second) {
                res[state.index] = (state.first.code - shift).toChar()
                res[state.index + 1] = (state.second.code - shift).toChar()
            } else {
                // Each char code is split into a row and a column of a grid key.code wide, and the
                // table is read at row * key.code + column.
                state.firstRow = state.first.code / key.code
                state.firstColumn = state.first.code % key.code
                state.secondRow = state.second.code / key.code
                state.secondColumn = state.second.code % key.code

                // When both chars share a column, both rows step back by one with wraparound.
                if (state.firstColumn == state.secondColumn) {
                    state.firstRow = (state.firstRow + key.code - 1) % key.code
                    state.secondRow = (state.secondRow + key.code - 1) % key.code
                    val i2 = state.firstRow * key.code + state.firstColumn
                    val j2 = state.secondRow * key.code + state.secondColumn
                    res[state.index] = table!![i2]
                    res[state.index + 1] = table[j2]
                } else if (state.firstRow == state.secondRow) {
                    state.firstColumn = (state.firstColumn + key.code - 1) % key.code
                    state.secondColumn = (state.secondColumn + key.code - 1) % key.code
                    val i2 = state.firstRow * key.code + state.firstColumn
                    val j2 = state.secondRow * key.code + state.secondColumn
                    res[state.index] = table!![i2]
                    res[state.index + 1] = table[j2]
                } else {
                    // Otherwise the two columns are swapped between the two rows.
                    val i2 = state.firstRow * key.code + state.secondColumn
                    val j2 = state.secondRow * key.code + state.firstColumn
                    res[state.index] = table!![i2]
                    res[state.index + 1] = table[j2]
                }
            }
            state.index += 2
        }
    }
    // As the last step, every char is XORed with 0x359A, including the ones that were only
    // shifted.
    for (k in 0 until length) res[k] = (res[k].code xor 0x359A).toChar()
    out[0] = String(res)
}
