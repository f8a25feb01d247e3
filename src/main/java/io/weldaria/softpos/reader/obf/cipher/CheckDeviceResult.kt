package io.weldaria.softpos.reader.obf.cipher

/**
 * Block state of a hidden-string decoder (block index, left and right halves). Its round steps
 * are part of the decoder, which is not in the tree.
 */
internal class CheckDeviceResult {
    var index: Int = 0
    var left: Int = 0
    var right: Int = 0

    companion object {
        @JvmStatic
        fun swapKeyOrder(keys: IntArray): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun substitute(value: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
