/*
 * Implements NfcReader with an optional device name, while a companion object holds a byte table
 * and mode number shared by every instance, which loadEncodedTable fills.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

class MelveliaReader : NfcReader {
    /**
     * Starts null and is never set inside this class.
     */
    var deviceName: String? = null


    companion object {
        private var encodedTable: ByteArray? = null
        private var initialMode: Int = 0



        // Copies the embedded 1874-byte table into encodedTable and sets the initial mode.
        @JvmStatic
        internal fun loadEncodedTable() {
            try {
                val bs = ByteArray(1874)
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bs, 0, 1874)
                // Both fields are set only after the copy returns, so a failed copy leaves their
                // earlier values unchanged.
                this.encodedTable = bs
                this.initialMode = 11
            } catch (e: Throwable) {
                // Any Throwable is passed to rethrow and whatever it returns is thrown.
                throw rethrow(e)
            }
        }
    }
}
