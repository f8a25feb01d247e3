package io.weldaria.softpos.kernelsdk.nfcreaders.readers

/**
 * AmpReaderEnableReader1 of the decompiled code: the obfuscator keeps char-step helpers of its
 * string decoders here (NfcManager, AndroidReaderCallback, NewlandReader, the mock cards,
 * DeviceInfoHelpers). They are part of the hidden decoder and are declared only with the callers'
 * signatures.
 */
class AmpReaderEnableReader1 {
    companion object {
        private const val HIDDEN = "hidden decoder not in the tree"

        @JvmStatic
        fun toCode(value: Char): Int = throw UnsupportedOperationException(HIDDEN)

        @JvmStatic
        fun charCode(value: Char): Int = throw UnsupportedOperationException(HIDDEN)

        @JvmStatic
        fun charToLong(value: Char): Int = throw UnsupportedOperationException(HIDDEN)

        @JvmStatic
        fun decodeChar(value: Char): Int = throw UnsupportedOperationException(HIDDEN)

        @JvmStatic
        fun decodeFlagged(value: Char, previous: Char): Char = throw UnsupportedOperationException(HIDDEN)

        @JvmStatic
        fun advanceIndex(cursor: Any?, next: Any?): Unit = throw UnsupportedOperationException(HIDDEN)
    }
}

/** The name DeviceInfoHelpers uses for [AmpReaderEnableReader1]. */
typealias AmpReaderEnableDecoder = AmpReaderEnableReader1

/** The name DeviceInfoHelpers uses for [WiseasyV1Reader1] (WiseasyV1Reader1). */
typealias WiseasyV1ReaderDecoder = WiseasyV1Reader1
