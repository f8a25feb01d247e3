/*
 * Declares an NfcReader whose device manager is set after construction, plus a companion-level
 * byte table and flag value that initBuffer fills.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.newland.sdk.me.DeviceManager
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

class NewlandReader(
) : NfcReader {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceManager: DeviceManager
    companion object {
        private var encodedTable: ByteArray? = null
        private var flags: Int = 0
        // Loads the encoded table from its ISO-8859-1 string form.
        @JvmStatic
        fun initBuffer() {
            val buf = ByteArray(1698)
            System.arraycopy(""
                    .toByteArray(Charsets.ISO_8859_1), 0, buf, 0, 1698)
            // Kept in the companion object, so all instances share one table.
            encodedTable = buf
            flags = 195
        }
    }
}
