package io.weldaria.softpos.kernelsdk.utils

import java.nio.charset.Charset

object DeviceInfoHelpers {
    private var buffer: ByteArray? = null
    private var bufferState: Int = 0
    private var longState: Long = 0L

    @JvmStatic
    internal fun initBuffer() {
        try {
            val source: String = ""
            val charset: Charset = Charsets.ISO_8859_1
            val sourceBytes = source.toByteArray(charset)
            val bytes = ByteArray(10623)
            System.arraycopy(sourceBytes, 0, bytes, 0, 10623)
            buffer = bytes
            bufferState = 81
        } catch (thrown: Throwable) {
            throw rethrow(thrown)
        }
    }
}
