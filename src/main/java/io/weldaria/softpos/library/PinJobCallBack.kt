package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * Callback interface for handling events during a PIN job.
 */
interface PinJobCallBack {

    /**
     * Called when the state of the PIN job changes.
     *
     * @param state The current state of the PIN job.
     */
    fun onPinStateChanged(state: PinJobState)

    /**
     * Called when the reader reports an error.
     *
     * @param error The error information related to the reader.
     */
    fun onReaderError(error: WeldaRiaError)

    /**
     * Called with a transaction-related message for the UI.
     *
     * @param state The UI message for the transaction.
     */
    fun onTransactionUiMessage(state: TransactionUiMessage)
}
