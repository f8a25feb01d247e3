/*
 * Rebuilds strings from a shared byte table held by the companion object. The companion init fills
 * the table once, before decode can read it. decode walks the table from a position set by its
 * offset, and returns the result through the caller's one-element array.
 */
package io.weldaria.softpos.trustsdk.common.a

import org.json.JSONObject

internal class ReflectiveInvoker(
    private val key: String,
    private val firstDetail: String?,
    private val secondDetail: String?,
    private val valueProvider: () -> String,
    private val attributesProvider: () -> Map<String, String>,
) : FailureReporting.onFailure {

    private val records: MutableList<JSONObject> = ArrayList()

    companion object {
        // Becomes 4 once loadTable has stored the table.
        private var tableStatus = 0
        private var encodedTable: ByteArray? = null

        init {
            loadTable()
        }

        private var flowIndex = 0
        private var flowStride = 1

        // Rebuilds a string from the encoded table: each next byte is the previous one
        // minus the table entry minus 4, starting from the given seed.
        private fun decode(offset: Short, length: Short, seed: Short, out: Array<Any?>) {
            // Reading starts at 5026 minus offset and moves one entry before each byte after the
            // first. For example, length 2 gives three bytes, drawn from entries at that start
            // plus 1 and plus 2.
            var index = 5026 - offset
            val size = length + 1
            val table = encodedTable
            var value = seed + 44
            val bytes = ByteArray(size)
            var position: Int
            if (table == null) {
                value = size + -value - 4
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == size) {
                    // ISO-8859-1 maps each byte to one character, so the string has exactly length
                    // plus one characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = value + -table!![index] - 4
            }
        }

        @JvmStatic
        internal fun loadTable() {
            val bytes = ByteArray(5039)
            System.arraycopy(
                "".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 5039
            )
            encodedTable = bytes
            tableStatus = 4
        }
    }
}
