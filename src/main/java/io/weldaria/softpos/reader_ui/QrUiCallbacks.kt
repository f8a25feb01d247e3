package io.weldaria.softpos.reader_ui

/**
 * Events of a QR payment UI session, reported to the host with the session and transaction they
 * belong to.
 */
interface QrUiCallbacks {

    enum class CancelReason {
        USER_CANCEL,
        COUNTDOWN_TIMEOUT
    }

    fun onCheckPaymentRequested(sessionId: String, transactionId: String)

    fun onCancelRequested(sessionId: String, transactionId: String, reason: CancelReason)

    fun onReceiptRequested(sessionId: String, transactionId: String)

    fun onUiClosed(sessionId: String, transactionId: String)
}
