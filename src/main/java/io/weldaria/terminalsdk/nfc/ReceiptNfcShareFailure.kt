/*
 * Lists the ways sharing a receipt over NFC can fail; the two data cases carry a message.
 */
package io.weldaria.terminalsdk.nfc

sealed class ReceiptNfcShareFailure {
    data class InvalidUrl(val message: String) : ReceiptNfcShareFailure()
    object UnsupportedDevice : ReceiptNfcShareFailure()
    object NfcDisabled : ReceiptNfcShareFailure()
    data class GeneralFailure(val message: String) : ReceiptNfcShareFailure()
}
