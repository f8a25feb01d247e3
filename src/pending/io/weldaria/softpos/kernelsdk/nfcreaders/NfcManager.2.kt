package io.weldaria.softpos.kernelsdk.nfcreaders

object NfcManager {
    private lateinit var byteTable: ByteArray
    private lateinit var charBuffer: CharArray
    private var decodeKey: Int = 0

    // Copies the fixed-size ISO-8859-1 data into the byte table and sets its key.
    internal fun initDataBytes() {
        val data: String = ""
        val size = 4436
        val source: ByteArray = data.toByteArray(Charsets.ISO_8859_1)
        val offset = 0
        val bytes0 = ByteArray(size.coerceAtLeast((size + offset)))
        System.arraycopy(source, 0, bytes0, offset, if(size - 0 < 4436) size - 0 else 4436)
        this.byteTable = bytes0
        this.decodeKey = 153
    }
}
