package io.weldaria.softpos.kernelsdk.utils

/**
 * Signal readings of one cell ([CellInfo.signal]). Every field is nullable and defaults to null,
 * so one type holds the readings of every radio technology, each setting only its own fields.
 */
data class CellSignal(
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssi: Int? = null,
    val ssRsrp: Int? = null,
    val ssRsrq: Int? = null,
    val ssSinr: Int? = null,
    val dbm: Int? = null,
    val ecno: Int? = null,
    val rscp: Int? = null,
    val level: Int? = null,
    val asuLevel: Int? = null,
    val ber: Int? = null
) {
    companion object {
        // Table steps of the digraph string decoders that call them; the decoder is not in the tree.
        @JvmStatic
        fun unmask(value: Char): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun nextChar(value: Char): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun mapChar(value: Char): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun transformChar(value: Char): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun loadClass(vararg state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun locate(vararg state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun locateDigraph(vararg state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun pairCode(vararg state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
