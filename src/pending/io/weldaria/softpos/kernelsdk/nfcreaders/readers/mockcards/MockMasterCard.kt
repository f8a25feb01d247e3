package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

class MockMasterCard : IMockCard {

    companion object {
        private var baseCode = 0
        private var byteTable: ByteArray? = null

        private var counter = 0

        // Builds a string by walking the byte table from the given offset, subtracting each entry from a running value.
        private fun decodeString(sizeKey: Short, len: Short, key: Byte, out: Array<Any?>) {
            var b = 118 - key
            if (byteTable == null) { b = -b + (555 - sizeKey) }
            val buf = ByteArray(556 - sizeKey)
            var i = 555 - sizeKey; var j = 0
            while (true) {
                buf[j] = b.toByte()
                if (j == i) break
                b = -byteTable!![(++j) + len + 4] + b
            }
            out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 255).toChar() })
        }

        @JvmStatic
        internal fun initialize() {
            val bytes = ByteArray(1906)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 1906)
            byteTable = bytes
            baseCode = 20
        }
    }
}
