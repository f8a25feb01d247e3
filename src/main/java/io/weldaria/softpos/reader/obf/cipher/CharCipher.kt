package io.weldaria.softpos.reader.obf.cipher

/**
 * Cursor of a hidden-string decoder (position, offset, index). Its key expansion is part of the
 * decoder, which is not in the tree.
 */
internal class CharCipher {
    var position: Int = 0
    var offset: Int = 0
    var index: Int = 0

    companion object {
        @JvmStatic
        fun expand(seed: Long, source: CharArray?, shift: Int): CharArray = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun decode(seed: Long, source: CharArray?, key: Int): CharArray = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
