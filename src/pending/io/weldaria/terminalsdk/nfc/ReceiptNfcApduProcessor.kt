package io.weldaria.terminalsdk.nfc

fun String.hexToBytes(): ByteArray {
    require(this.length % 2 == 0) { "Hex string must have even length" }
    // Non-hex pairs throw NumberFormatException; "0A1F" gives bytes 0x0A, 0x1F.
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}

fun ByteArray.endsWith(suffix: ByteArray): Boolean {
    if (this.size < suffix.size) return false
    for (i in suffix.indices) {
        if (this[this.size - suffix.size + i] != suffix[i]) return false
    }
    return true
}

/**
 * Masks off sign extension, so byte -1 becomes 255, not -1.
 */
fun Byte.unsigned(): Int = toInt() and 0xFF
private fun Byte.hex(): String = "%02X".format(unsigned())
private fun ByteArray.toHexLog(): String = joinToString(separator = "") { it.hex() }
