package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

class DspreadReader : NfcReader {

    companion object {
        private var encodedStrings: ByteArray? = null
        private var mode = 0

        // Fills the encoded-strings buffer from its ISO-8859-1 source and sets the mode value.
        @JvmStatic
        fun initBuffer() {
            encodedStrings = ByteArray(2690).apply {
                System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, this, 0, 2690)
            }
            mode = 0x71
        }
    }

    private var posService: QPOSService? = null
}
