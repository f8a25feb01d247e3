/*
 * Builds receipt links and encodes them as an NDEF file that holds one URI record for NFC sharing.
 * resolveReceiptBaseUrl picks a base host, and buildIntentReceiptUrl appends the intent path.
 * validateUrl then checks the scheme, host and encoded size, encoding through buildNdefFile, which
 * puts a two-byte length before buildNdefMessage's record. The object holds no state, and failures
 * come back as Result values.
 */
package io.weldaria.terminalsdk.nfc

import io.weldaria.softpos.utils.Environment
import io.weldaria.terminalsdk.data.dto.Country
import java.net.URI
import java.nio.charset.StandardCharsets

internal object ReceiptNfcPayload {

    const val MAX_NDEF_FILE_SIZE = 4096

    fun resolveReceiptBaseUrl(
        environment: Environment,
        country: Country
    ): String {
        // Sandbox and internal environments use the sandbox host for every country; otherwise the
        // country decides, and SA and JO share one host.
        return when (environment) {
            Environment.SANDBOX, Environment.INTERNAL -> "https://sandbox.payments.example/"
            else -> when (country) {
                Country.SA, Country.JO -> "https://hub.payments.example/"
                Country.UAE -> "https://uae-hub.payments.example/"
                Country.TR -> "https://tr-hub.payments.example/"
                Country.USA -> "https://us-hub.payments.example/"
            }
        }
    }

    fun buildIntentReceiptUrl(
        baseUrl: String,
        intentUuid: String
    ): Result<String> {
        val normalizedBaseUrl = baseUrl.trim().trimEnd('/')
        if (normalizedBaseUrl.isBlank()) {
            return Result.failure(IllegalArgumentException("baseUrl must not be blank"))
        }
        // The uuid is trimmed but not checked, so a blank one still passes validation.
        val receiptUrl = "$normalizedBaseUrl/#/intent-receipt/${intentUuid.trim()}"
        return validateUrl(receiptUrl)
    }

    fun validateUrl(receiptUrl: String): Result<String> {
        val normalizedUrl = receiptUrl.trim()
        if (normalizedUrl.isBlank()) {
            return Result.failure(IllegalArgumentException("receiptUrl must not be blank"))
        }

        // The URI constructor throws on malformed syntax, and runCatching turns that into a
        // failure Result.
        val uri = runCatching { URI(normalizedUrl) }.getOrNull()
            ?: return Result.failure(IllegalArgumentException("receiptUrl must be a valid URI"))

        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            return Result.failure(IllegalArgumentException("receiptUrl must use http or https"))
        }

        if (uri.host.isNullOrBlank()) {
            return Result.failure(IllegalArgumentException("receiptUrl must include a host"))
        }

        // The limit counts the whole file, including the prefix and record header. The example URL
        // gives a 42-byte payload (the code byte plus 41 characters), a 46-byte message and a
        // 48-byte file.
        val ndefFileSize = buildNdefFile(normalizedUrl).size
        if (ndefFileSize > MAX_NDEF_FILE_SIZE) {
            return Result.failure(IllegalArgumentException("receiptUrl is too long for NFC sharing"))
        }

        return Result.success(normalizedUrl)
    }

    fun buildNdefFile(url: String): ByteArray {
        val ndefMessage = buildNdefMessage(url)
        require(ndefMessage.size <= 0xFFFF) { "NDEF message is too large" }
        // The file starts with the NDEF message length as two big-endian bytes.
        val lengthPrefix = byteArrayOf(
            ((ndefMessage.size shr 8) and 0xFF).toByte(),
            (ndefMessage.size and 0xFF).toByte()
        )
        return lengthPrefix + ndefMessage
    }

    // Builds a single NDEF URI record using the standard URI identifier codes.
    private fun buildNdefMessage(url: String): ByteArray {
        val (identifierCode, uriPayload) = when {
            url.startsWith("https://www.", ignoreCase = true) -> 0x02.toByte() to url.drop("https://www.".length)
            url.startsWith("http://www.", ignoreCase = true) -> 0x01.toByte() to url.drop(11)
            url.startsWith("https://", ignoreCase = true) -> 0x04.toByte() to url.drop("https://".length)
            url.startsWith("http://", ignoreCase = true) -> 0x03.toByte() to url.drop("http://".length)
            else -> 0x00.toByte() to url
        }

        val payload = byteArrayOf(identifierCode) + uriPayload.toByteArray(StandardCharsets.UTF_8)
        // A payload of up to 255 bytes fits the one-byte length field of the short record form.
        val ndefMessageBody = if (payload.size <= 0xFF) {
            byteArrayOf(
                0xD1.toByte(),
                0x01.toByte(),
                payload.size.toByte(),
                0x55.toByte()
            ) + payload
        } else {
            // A longer payload takes the long record form: SR clear, a four-byte payload length.
            byteArrayOf(
                0xC1.toByte(),
                0x01.toByte(),
                (payload.size shr 24).toByte(),
                (payload.size shr 16).toByte(),
                (payload.size shr 8).toByte(),
                payload.size.toByte(),
                0x55.toByte()
            ) + payload
        }
        return ndefMessageBody
    }
}
