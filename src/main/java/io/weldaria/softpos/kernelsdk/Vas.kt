/*
 * Holds a VAS entry of two optional strings and converts it to and from an org.json JSONObject and
 * to a display string. The JSON key names and the toString prefix and separator are not kept as
 * literals. Two private companion decoders rebuild them on each call: decodeField serves fromJson,
 * and decode serves toJson and toString. decode maps byte values, read from the end, through a
 * char table. decodeField copies a table segment, chains each char through per-char decoders, then
 * rotates, reverses and shifts it.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import io.weldaria.softpos.kernelsdk.nfc.devices.`TianyuDevice$1`
import io.weldaria.softpos.kernelsdk.nfc.devices.`MelveliaDevice$enableReader$2`
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.spin.SpinEMVTransactionData
import io.weldaria.softpos.kernelsdk.VasKt.getStringOrNull
import io.weldaria.softpos.kernelsdk.VasKt.v
import kernel.decoding.state.DecodeCursor
import e.b.a.InternalReaderReadFailureAction
import org.json.JSONException
import org.json.JSONObject

/**
 * Both fields default to null. fromJson leaves a field null when its key is absent or holds JSON
 * null, and toJson writes no entry for a null field.
 */
data class Vas(
    val data: String? = null,
    val merchant_id: String? = null
) {
    companion object {
        /**
         * Both keys come from decodeField with the same arguments except shouldReverse, so the two
         * keys differ only through the reversal step.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Vas = Vas(
            data = getStringOrNull(json, decodeField("", false, intArrayOf()).intern()),
            merchant_id = getStringOrNull(json, decodeField("", true, intArrayOf()).intern())
        )

        // Lookup table and settings for the key decoder used by toJson and toString.
        private val charTable = charArrayOf()
        private val keyOffset: Int = 179549535
        private val forwardFlag: Boolean = true
        private val reverseFlag: Boolean = true

        // Lookup table for the key decoder used by fromJson.
        private val fieldTable = charArrayOf()

        // Rebuilds a string by reading table positions in reverse order and shifting each char.
        private fun decode(encoded: String?, plainText: String?, xorKey: IntArray?, k: Int): String {
            val keyBytes = plainText?.toByteArray(charset(""))
            val chars = encoded?.toCharArray()
            val cursor = InternalReaderReadFailureAction()
            val table = CharArray(charTable.size) { `TianyuDevice$1`.unmaskChar(charTable[it]) }
            // The shift is derived from keyOffset and is subtracted from every output char in all
            // three branches.
            val shift = KernelError.UnexpectedError.keyShift(keyOffset)
            if (reverseFlag) {
                // This branch reads plainText's bytes from the end. For three bytes, result[0]
                // uses keyBytes[2] and result[2] uses keyBytes[0], and each byte has k added
                // before the table lookup.
                cursor.length = keyBytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    result[cursor.index] = table[keyBytes[cursor.length - 1 - cursor.index] + k] - shift
                    InternalReaderReadFailureAction.advance(cursor, cursor)
                }
                return String(result)
            }
            if (forwardFlag) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // Here k is subtracted from the char code rather than added.
                    result[cursor.index] = table[chars[cursor.length - 1 - cursor.index].code - k] - shift
                    InternalReaderReadFailureAction.advance(cursor, cursor)
                }
                return String(result)
            }
            cursor.length = xorKey!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                result[cursor.index] = table[xorKey[cursor.length - 1 - cursor.index] - k] - shift
                cursor.index++
            }
            return String(result)
        }

        // Cuts a segment out of the table, chains it through the per-char decoders,
        // then rotates, optionally reverses and shifts it back.
        private fun decodeField(
            encoded: String?,
            shouldReverse: Boolean,
            xorKey: IntArray,
        ): String {
            val bytes = encoded?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            // xorKey packs four ints in order: the table offset, the segment length, a value
            // subtracted from each char, and a rotation count.
            val offset: Int = xorKey[0]
            val length: Int = xorKey[1]
            val xor: Int = xorKey[2]
            val rotate: Int = xorKey[3]

            val table: CharArray = CharArray(fieldTable.size) {
                `MelveliaDevice$enableReader$2`.restoreChar(fieldTable[it])
            }
            var segment = CharArray(length)
            // offset + length must fit inside fieldTable for this copy.
            System.arraycopy(table, offset, segment, 0, length)

            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                // acc holds the previously decoded char, so each output char depends on the one
                // before it. The first char is decoded against char 0.
                var acc: Char = 0.toChar()
                while (cursor.index < length) {
                    // A byte equal to 1 selects decodeMarked for that position. Any other byte
                    // value selects decodeUnmarked.
                    if (bytes[cursor.index] == 1.toByte()) {
                        decoded[cursor.index] = SpinEMVTransactionData.decodeMarked(segment[cursor.index], acc)
                    } else {
                        decoded[cursor.index] = KernelUiActionOption.decodeUnmarked(segment[cursor.index], acc)
                    }
                    acc = decoded[cursor.index]
                    v(cursor, cursor)
                }
                segment = decoded
            }

            if (rotate > 0) {
                val copy = CharArray(length)
                System.arraycopy(segment, 0, copy, 0, length)
                // The segment is rotated left by rotate places. With length 5 and rotate 2, split
                // is 3, so "abcde" becomes "cdeab".
                val split = length - rotate
                System.arraycopy(copy, 0, segment, split, rotate)
                System.arraycopy(copy, rotate, segment, 0, split)
            }

            if (shouldReverse) {
                val flipped = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    flipped[cursor.index] = segment[length - cursor.index - 1]
                    cursor.index++
                }
                segment = flipped
            }

            if (xor > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    // Each char is lowered by xorKey[2], the same value as xor. This step only
                    // runs when that value is positive.
                    segment[cursor.index] = segment[cursor.index] - xorKey[2]
                    cursor.index++
                }
            }

            return String(segment)
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        data?.let { value ->
            put(decode(null, "", null, 127 - Gravity.getAbsoluteGravity(0, 0)).intern(), value)
        }
        merchant_id?.let {
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) yields 0.0f, so sign is 0 and decode again receives k = 127.
            val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
            put(decode(null, "", null, 127 - sign).intern(), it)
        }
    }

    override fun toString(): String {
        val prefix = decode(null, "", null, 127 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
        // Thread priorities range from -20 to 19. Adding 20 gives 0 to 39, and shifting right by 6
        // gives 0, so k is 127.
        val separator = decode(null, "", null, 127 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()
        // StringBuilder appends a null field as the text "null". The closing ')' is a literal,
        // unlike the decoded prefix and separator.
        return StringBuilder()
            .append(prefix)
            .append(data)
            .append(separator)
            .append(merchant_id)
            .append(')')
            .toString()
    }
}
