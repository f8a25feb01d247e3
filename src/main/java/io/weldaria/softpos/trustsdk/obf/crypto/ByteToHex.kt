package io.weldaria.softpos.trustsdk.obf.crypto

internal object ByteToHex {
    // Format a single byte into a two-char hex string
    fun toHex(b: Byte): CharSequence {
        val char = (b.toInt() and 0xFF).toString(16).padStart(2, '0')
        return char
    }
}
