package io.weldaria.softpos.kernelsdk.utils

/**
 * Errors the kernel reports through [io.weldaria.softpos.kernelsdk.KernelState.Error] and
 * [io.weldaria.softpos.kernelsdk.KernelConfigResult.Failure].
 */
sealed class KernelError {
    /** The kernel was asked to run a transaction type it does not support. */
    data class UnSupportedTransactionTypeError(val type: String) : KernelError() {
        companion object {
            // Loop step of the string decoders that call it; the decoder is not in the tree.
            @JvmStatic
            fun advance(from: Any?, to: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")
        }
    }

    /** The transaction was cancelled before it finished. */
    object TransactionCancelledError : KernelError()

    /** The native kernel is still being initialised. */
    object SpinInitializingError : KernelError()

    /** The card was removed while it was being read. */
    object CardRemovedError : KernelError()

    /** Anything else that went wrong. */
    object UnexpectedError : KernelError() {
        // Key derivations of the string decoders that call them; the decoder is not in the tree.
        @JvmStatic
        fun unmaskKey(mask: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun shiftFor(tag: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun keyShift(offset: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun keyFromSeed(seed: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun deriveKey(seed: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }

    companion object {
        // Key-schedule steps of the string decoders that call them; the decoder is not in the tree.
        @JvmStatic
        fun nextKeyIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun sourceIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun keyIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun cipherKeyIndex(state: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
