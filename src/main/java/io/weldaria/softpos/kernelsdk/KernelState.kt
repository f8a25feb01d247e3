package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelError

/**
 * State of a card read, handed to [KernelCallBack.updateReaderState]: reading, retrying, a
 * result (card data or a PIN request), finished or failed.
 */
sealed class KernelState {
    object Reading : KernelState()
    object Retry : KernelState()
    object Finished : KernelState()
    data class Error(val error: KernelError) : KernelState()
    class ReaderResult(val data: ByteArray, val first: String, val second: String) : KernelState()
    class PinRequested(val data: ByteArray, val first: String, val second: String) : KernelState()

    companion object {
        // Key-schedule steps of the string decoders that call them; the decoder is not in the tree.
        @JvmStatic
        fun mixChar(value: Char, from: Any?, to: Any?): Long = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun keyIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun targetIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun cipherStateIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
