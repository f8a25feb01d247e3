package io.weldaria.softpos.library

/**
 * Answers the card reader's requests for a user choice. Called on a background thread, it may
 * block until the user answers; null means no answer.
 */
interface TransactionUiActionHandler {
    fun onTransactionUiActionRequest(request: TransactionUiActionRequest): ByteArray?
}
