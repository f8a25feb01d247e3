package io.weldaria.terminalsdk.nfc

import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

fun String.hexToBytes(): ByteArray {
    require(this.length % 2 == 0) { "Hex string must have even length" }
    // Non-hex pairs throw NumberFormatException; "0A1F" gives bytes 0x0A, 0x1F.
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}

fun ByteArray.endsWith(suffix: ByteArray): Boolean {
    if (this.size < suffix.size) return false
    for (i in suffix.indices) {
        if (this[this.size - suffix.size + i] != suffix[i]) return false
    }
    return true
}

/**
 * Masks off sign extension, so byte -1 becomes 255, not -1.
 */
fun Byte.unsigned(): Int = toInt() and 0xFF
private fun Byte.hex(): String = "%02X".format(unsigned())
private fun ByteArray.toHexLog(): String = joinToString(separator = "") { it.hex() }

/**
 * Answers the reader's commands as an NFC Forum Type 4 tag holding one NDEF file: the receipt URL
 * of the current share session. The reader selects the NDEF application, reads the capability
 * container, then reads the NDEF file; when a read reaches the end of the NDEF file the receipt
 * counts as shared and [onShared] runs (once per session).
 */
internal class ReceiptNfcApduProcessor(
    private val sessionProvider: () -> ReceiptNfcShareSession?,
    private val onShared: () -> Unit = ReceiptNfcApduProcessorCallback,
) {
    private enum class SelectedFile { NONE, CAPABILITY_CONTAINER, NDEF }

    private var applicationSelected = false
    private var selectedFile = SelectedFile.NONE
    private var sharedSessionId: Long? = null

    fun process(commandApdu: ByteArray?): ByteArray {
        val apdu = commandApdu ?: return SW_FUNCTION_NOT_SUPPORTED
        trace("command ${apdu.toHexLog()}")
        if (apdu.size < 4) return SW_WRONG_LENGTH
        val response = when (apdu[1].unsigned()) {
            INS_SELECT -> select(apdu)
            INS_READ_BINARY -> readBinary(apdu)
            else -> SW_INS_NOT_SUPPORTED
        }
        trace("response ${response.toHexLog()}")
        return response
    }

    private fun select(apdu: ByteArray): ByteArray {
        val data = commandData(apdu) ?: return SW_WRONG_LENGTH
        return when (apdu[2].unsigned()) {
            // Select by name: only the NDEF tag application is known.
            0x04 -> {
                applicationSelected = data.contentEquals(NDEF_APPLICATION_ID)
                selectedFile = SelectedFile.NONE
                if (applicationSelected) SW_OK else SW_FILE_NOT_FOUND
            }
            // Select by file id, inside the selected application.
            0x00 -> {
                selectedFile = when {
                    !applicationSelected -> SelectedFile.NONE
                    data.contentEquals(CAPABILITY_CONTAINER_FILE_ID) -> SelectedFile.CAPABILITY_CONTAINER
                    data.contentEquals(NDEF_FILE_ID) -> SelectedFile.NDEF
                    else -> SelectedFile.NONE
                }
                if (selectedFile == SelectedFile.NONE) SW_FILE_NOT_FOUND else SW_OK
            }
            else -> SW_WRONG_P1P2
        }
    }

    private fun readBinary(apdu: ByteArray): ByteArray {
        val session = sessionProvider()
        val file = when (selectedFile) {
            SelectedFile.CAPABILITY_CONTAINER -> CAPABILITY_CONTAINER
            SelectedFile.NDEF -> {
                val url = session?.url
                if (url.isNullOrBlank()) return SW_FUNCTION_NOT_SUPPORTED
                ReceiptNfcPayload.buildNdefFile(url)
            }
            SelectedFile.NONE -> return SW_FILE_NOT_FOUND
        }
        val offset = (apdu[2].unsigned() shl 8) or apdu[3].unsigned()
        if (offset > file.size) return SW_WRONG_P1P2
        // Le 0 (or no Le) asks for up to 256 bytes.
        val expected = if (apdu.size >= 5 && apdu[4].unsigned() != 0) apdu[4].unsigned() else 256
        val end = minOf(file.size, offset + expected)
        if (selectedFile == SelectedFile.NDEF && end == file.size && session != null &&
            sharedSessionId != session.id
        ) {
            sharedSessionId = session.id
            onShared()
        }
        return file.copyOfRange(offset, end) + SW_OK
    }

    // The Lc-long data field of a command, or null when the command is shorter than it says.
    private fun commandData(apdu: ByteArray): ByteArray? {
        if (apdu.size < 5) return null
        val length = apdu[4].unsigned()
        if (apdu.size < 5 + length) return null
        return apdu.copyOfRange(5, 5 + length)
    }

    private fun trace(message: String) {
        if (LoggerEnabler.enableLogs) {
            Timber.tag("ReceiptNfcTrace").d("apdu $message")
        }
    }

    companion object {
        private const val INS_SELECT = 0xA4
        private const val INS_READ_BINARY = 0xB0

        val SW_OK = "9000".hexToBytes()
        val SW_WRONG_LENGTH = "6700".hexToBytes()
        val SW_FUNCTION_NOT_SUPPORTED = "6A81".hexToBytes()
        val SW_FILE_NOT_FOUND = "6A82".hexToBytes()
        val SW_WRONG_P1P2 = "6B00".hexToBytes()
        val SW_INS_NOT_SUPPORTED = "6D00".hexToBytes()

        private val NDEF_APPLICATION_ID = "D2760000850101".hexToBytes()
        private val CAPABILITY_CONTAINER_FILE_ID = "E103".hexToBytes()
        private val NDEF_FILE_ID = "E104".hexToBytes()

        // CC length 15, mapping version 2.0, MLe 255, MLc 255, then the NDEF file control TLV:
        // file E104, maximum size MAX_NDEF_FILE_SIZE, read open, write denied.
        private val CAPABILITY_CONTAINER = "000F20 00FF 00FF 0406 E104".replace(" ", "").hexToBytes() +
            byteArrayOf(
                ((ReceiptNfcPayload.MAX_NDEF_FILE_SIZE shr 8) and 0xFF).toByte(),
                (ReceiptNfcPayload.MAX_NDEF_FILE_SIZE and 0xFF).toByte(),
                0x00,
                0xFF.toByte(),
            )
    }
}
