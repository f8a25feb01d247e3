package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

/**
 * Mock NFC reader.
 */
class MockReader : NfcReader {
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    companion object {
        private var stringData: ByteArray? = null
        private var stringDataKey: Int = 0

        // Fills the encoded string table from its Latin-1 literal and sets its key.
        @JvmStatic
        internal fun loadStringData() {
            val bytes = ByteArray(3084)
            System.arraycopy(""
                    .toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 3084)
            stringData = bytes
            stringDataKey = 225
        }
    }
}
