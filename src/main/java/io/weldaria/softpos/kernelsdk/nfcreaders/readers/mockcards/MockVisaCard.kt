package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

/**
 * The Visa card among the SDK's mock cards (MockReader offers it first, then MockVisaMadaCard and
 * MockMasterCard). Its command program is not in the tree: the commands stop, as the other mock
 * cards do where they read their emptied tables.
 *
 * The companion also carries the key-unmask helper that MockReader, TelpoReader and
 * KernelSDKDelegate call while they unpack their string-cipher key schedules; that helper belongs
 * to the hidden string decoder and is declared only with the callers' signatures.
 */
class MockVisaCard : IMockCard {

    // The card's strings come from its emptied tables.
    private val cardLabel: String = ""
    private val accountNumber: String = ""

    override fun getCardType(): String = cardLabel

    override fun getCardId(): String? = accountNumber

    override fun processResponse(response: ByteArray?): ByteArray = throw UnsupportedOperationException(NO_PROGRAM)

    override fun sendRequest(cla: Byte, ins: Byte, data: ByteArray?): ByteArray = throw UnsupportedOperationException(NO_PROGRAM)

    override fun sendCommand(cla: Byte, ins: Byte, data: ByteArray?): ByteArray = throw UnsupportedOperationException(NO_PROGRAM)

    override fun readRecord(sfi: Byte, recordNumber: Byte, data: ByteArray?): ByteArray = throw UnsupportedOperationException(NO_PROGRAM)

    override fun readData(): ByteArray? = throw UnsupportedOperationException(NO_PROGRAM)

    companion object {
        private const val NO_PROGRAM = "mock card program not in the tree"

        @JvmStatic
        fun unmaskKey(key: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun decodeKey(key: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun transform(key: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
