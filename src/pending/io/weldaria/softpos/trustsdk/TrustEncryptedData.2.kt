/*
 * Fills a shared byte table of fixed length from an ISO-8859-1 encoded string and sets an integer
 * seed, both kept in companion-object state.
 */
package io.weldaria.softpos.trustsdk

class TrustEncryptedData {
    companion object {

        private const val OVERALL_SIZE = 2837
        private var stamp: Long = 0
        private var keySeed: Int = 0
        private var byteTable: ByteArray? = null

        // Copies the embedded payload into the byte table and sets the key seed.
        @JvmStatic
        internal fun loadPayload() {
            try {
                val bs = ByteArray(OVERALL_SIZE)
                System.arraycopy(
                    "".toByteArray(charset("ISO-8859-1")),
                    0, bs, 0, OVERALL_SIZE
                )
                // These fields are set only after the copy returns, so a throw from arraycopy
                // leaves byteTable and keySeed unchanged.
                byteTable = bs
                keySeed = 28
            } catch (undeclared: Throwable) {
                throw rethrow<Throwable>(undeclared)
            }
        }
    }
}
