package protection.strings.cipher

/**
 * Cursor of a hidden-string decoder (index, offset). Its key expansion is part of the decoder,
 * which is not in the tree.
 */
internal class StringCipherState {
    var index: Int = 0
    var offset: Int = 0

    companion object {
        @JvmStatic
        @Suppress("FunctionName")
        fun decrypt_(seed: Long, source: CharArray?, offset: Int): CharArray = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
