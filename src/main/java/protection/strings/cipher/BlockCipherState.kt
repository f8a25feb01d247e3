package protection.strings.cipher

/**
 * Block state of a hidden-string decoder (offset, gain, scale). Its round steps are part of the
 * decoder, which is not in the tree.
 */
internal class BlockCipherState {
    var offset: Int = 0
    var gain: Int = 0
    var scale: Int = 0

    companion object {
        @JvmStatic
        fun reverseInts(values: IntArray): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun mixWord(value: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
