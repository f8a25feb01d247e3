package reader

/**
 * Holder of the char step of the four-char-keyed string decoder (NfcManager, GetSdkInfo). The step
 * itself is not in the tree; it is declared with its callers' signatures only.
 */
class InternalReaderinitReader11 {
    companion object {
        @JvmStatic
        fun decodeChar(value: Int, offset: Int, key: Long): Char =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun advance(cursor: InternalReaderonDeclinedOutcome1, next: InternalReaderonDeclinedOutcome1): Unit =
            throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
