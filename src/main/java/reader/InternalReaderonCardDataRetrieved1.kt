package reader

/**
 * Block state of the 16-round Feistel string cipher (MockReader, KernelSDKDelegate): the block
 * index and its two halves. The cipher's round function, key reordering and block step are not in
 * the tree; they are declared with their callers' signatures only.
 */
class InternalReaderonCardDataRetrieved1 {
    @JvmField
    var index: Int = 0

    @JvmField
    var left: Int = 0

    @JvmField
    var right: Int = 0

    companion object {
        @JvmStatic
        fun reverseKeys(keys: IntArray): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun roundFunction(half: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun advance(state: InternalReaderonCardDataRetrieved1, next: InternalReaderonCardDataRetrieved1): Unit =
            throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
