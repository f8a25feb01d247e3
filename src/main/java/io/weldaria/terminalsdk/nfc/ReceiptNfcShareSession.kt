package io.weldaria.terminalsdk.nfc

/**
 * In-memory NFC share session holding the receipt URL to serve.
 */
internal data class ReceiptNfcShareSession(val id: Long, val url: String)
