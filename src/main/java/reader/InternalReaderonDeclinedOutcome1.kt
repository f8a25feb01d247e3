package reader

/**
 * Cursor of the four-char-keyed string decoder (NfcManager, GetSdkInfo): the position in the
 * decoded chars and the offset past the key block. The decoder's own steps are not in the tree.
 */
class InternalReaderonDeclinedOutcome1 {
    @JvmField
    var index: Int = 0

    @JvmField
    var offset: Int = 0

    companion object {
        @JvmStatic
        fun prepareChars(key: Long, chars: CharArray?, offset: Int): CharArray =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun createBuffer(key: Long, chars: CharArray?, offset: Int): CharArray =
            throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
