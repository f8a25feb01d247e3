package io.weldaria.terminalsdk

/**
 * Operations whose availability depends on the country; see CountryOperationSupport.
 */
enum class TerminalOperation(val operationName: String) {
    PURCHASE_WITH_TOKENIZATION("purchaseWithTokenization"),
    REFUND_WITHOUT_TAP("refundWithoutTap"),
    QR_CANCEL("qrCancel"),
}
