/*
 * Formats a byte as two lowercase hex digits, so -1 becomes ff.
 */
package io.weldaria.softpos.trustsdk.obf.keys

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = formatHexByte(value)

    fun formatHexByte(value: Byte): CharSequence = String.format("%02x", value)
}
