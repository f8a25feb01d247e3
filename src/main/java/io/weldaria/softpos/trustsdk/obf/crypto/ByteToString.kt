package io.weldaria.softpos.trustsdk.obf.crypto

internal object ByteToString {
    // Formats a single byte with String.format
    fun formatByte(b: Byte): CharSequence {
        return "".format(b)
    }
}
