package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

class MockVisaMadaCard : IMockCard {

    private val cardLabel: String

    companion object {
        private var program: ByteArray? = null

        private val cardData: String = ""

        private var cardDataState: Int = 0
        private const val STR_OFFSET_REAL: Int = 0x4F // 79

        // Copies the first 2787 ISO-8859-1 bytes of the embedded data into the program buffer.
        internal fun initCardData() {
            val bytes = ByteArray(2787)
            System.arraycopy(cardData.toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 2787)
            program = bytes
            cardDataState = STR_OFFSET_REAL
        }
    }

}
