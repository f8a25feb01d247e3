/*
 * Keeps a byte table and an integer marker as shared companion state of the builder; initPayload
 * copies 1863 bytes from an ISO-8859-1 string into a new array, stores it, then sets the marker.
 */
package io.weldaria.softpos.kernelsdk

class KernelSDK {

    class Builder {

        companion object {

            private var stringTable: ByteArray? = null
            /**
             * Stays 0 until initPayload gets past storing the table.
             */
            private var initFlag: Int = 0

            private var charBuffer: CharArray? = null

            // Fills the byte table from its embedded ISO-8859-1 string.
            @JvmStatic
            internal fun initPayload() {
                try {
                    val rawPayloadBits = ByteArray(1863)
                    val byteSequence = "".toByteArray(Charsets.ISO_8859_1)
                    // The copy needs at least 1863 source bytes, or arraycopy throws and both
                    // fields keep their old values.
                    System.arraycopy(byteSequence, 0, rawPayloadBits, 0, 1863)
                    stringTable = rawPayloadBits
                    initFlag = 151
                } catch (undeclared: Throwable) {
                    // Any Throwable from the steps above goes to rethrow.
                    throw rethrow<RuntimeException>(undeclared)
                }
            }
        }
    }
}
