package io.weldaria.softpos.kernelsdk.nfc.devices

// The string decoders of the SDK call their char, cursor and round steps under the compiled names
// of the devices' anonymous classes (`TianyuDevice$1`, `MelveliaDevice$enableReader$2` ...). Those
// classes are not in the tree and the steps are part of the hidden decoder: declared here with
// the callers' signatures, they throw.

private const val HIDDEN = "hidden decoder not in the tree"

/** Table-char steps called as `TianyuDevice$1` / `TianyuDevice1`. */
object TianyuDeviceDecoderSteps {
    @JvmStatic
    fun unmaskChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun decodeChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun unmaskTableChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun unmaskKeyChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)
}

typealias `TianyuDevice$1` = TianyuDeviceDecoderSteps

typealias TianyuDevice1 = TianyuDeviceDecoderSteps

/** Table-char steps called as `MelveliaDevice$enableReader$2` / `MelveliaDeviceEnableReader2`. */
object MelveliaDeviceCharSteps {
    @JvmStatic
    fun restoreChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun transformChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun translateChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun unmaskChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun unmaskTableChar(value: Char): Char = throw UnsupportedOperationException(HIDDEN)
}

typealias `MelveliaDevice$enableReader$2` = MelveliaDeviceCharSteps

typealias MelveliaDeviceEnableReader2 = MelveliaDeviceCharSteps

/** Feistel round steps called as `MelveliaDevice$enableReader$3`. */
object MelveliaDeviceRoundSteps {
    @JvmStatic
    fun feistelRound(state: Any?, value: Int, first: Any?, second: Any?): Int =
        throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun mixRound(state: Any?, value: Int, first: Any?, second: Any?): Int =
        throw UnsupportedOperationException(HIDDEN)
}

typealias `MelveliaDevice$enableReader$3` = MelveliaDeviceRoundSteps

/** Cursor steps called as `DspreadDevice$posServiceListener$1`. */
object DspreadDeviceCursorSteps {
    @JvmStatic
    fun o(state: Any?, next: Any?): Unit = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun advance(state: Any?, next: Any?): Unit = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun advanceIndex(state: Any?, next: Any?): Unit = throw UnsupportedOperationException(HIDDEN)

    @JvmStatic
    fun advanceRotationCursor(state: Any?, next: Any?): Unit = throw UnsupportedOperationException(HIDDEN)
}

typealias `DspreadDevice$posServiceListener$1` = DspreadDeviceCursorSteps
