package io.weldaria.terminalsdk

import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.terminalsdk.listeners.CoreTransactionUiMessageListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.forwardCoreTransactionUiMessage
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

/**
 * Implementation of ReadCardListener that tracks card reading operations and provides cleanup functionality.
 * This class wraps another ReadCardListener and ensures proper cleanup of resources when operations
 * complete or fail.
 *
 * @property delegate The underlying ReadCardListener that will receive all events.
 * @property terminal The Terminal instance used for cleanup operations.
 * @property transactionUUID The unique identifier for the current transaction.
 */
class TrackReadCardListener(
    private val delegate: ReadCardListener,
    private val terminal: Terminal,
    private val transactionUUID: String
) : ReadCardListener, CoreTransactionUiMessageListener {
    /**
     * Called when the card reading operation succeeds.
     * Delegates to the underlying listener.
     */
    override fun onReadCardSuccess() {
        // Success does not release the purchase. It stays held for the transaction that follows
        // the read.
        delegate.onReadCardSuccess()
    }

    /**
     * Called when the card reading operation fails.
     * Releases the purchase and delegates to the underlying listener.
     *
     * @param readCardFailure The reason for the card reading failure.
     */
    override fun onReadCardFailure(readCardFailure: ReadCardFailure) {
        // The purchase is released before the delegate is told. Any follow-up purchase started
        // from the delegate's callback therefore sees the UUID already released.
        terminal.releasePurchase(transactionUUID)
        delegate.onReadCardFailure(readCardFailure)
    }

    /**
     * Called when the reader is waiting for a card.
     * Delegates to the underlying listener.
     */
    override fun onReaderWaiting() {
        delegate.onReaderWaiting()
    }

    /**
     * Called when the reader is reading the card.
     * Delegates to the underlying listener.
     */
    override fun onReaderReading() {
        delegate.onReaderReading()
    }

    /**
     * Called when the reader needs to retry reading the card.
     * Delegates to the underlying listener.
     */
    override fun onReaderRetry() {
        delegate.onReaderRetry()
    }

    /**
     * Called when the reader is processing PIN entry.
     * Delegates to the underlying listener.
     */
    override fun onPinEntering() {
        delegate.onPinEntering()
    }

    /**
     * Called when the reader finishes its operation.
     * Delegates to the underlying listener.
     */
    override fun onReaderFinished() {
        // Finishing does not release the purchase either. Only failure, error and closed do.
        delegate.onReaderFinished()
    }

    /**
     * Called when the reader encounters an error.
     * Releases the purchase and delegates to the underlying listener.
     *
     * @param error The error that occurred.
     */
    override fun onReaderError(error: String?) {
        // An error ends the read, so the purchase is released here, before the delegate, just as
        // in onReadCardFailure.
        terminal.releasePurchase(transactionUUID)
        delegate.onReaderError(error)
    }

    /**
     * Called when the read operation starts.
     * Delegates to the underlying listener.
     */
    override fun onReadingStarted() {
        delegate.onReadingStarted()
    }

    /**
     * Called when the reader is closed.
     * Releases the purchase and delegates to the underlying listener.
     */
    override fun onReaderClosed() {
        // Closing the reader also releases the purchase. Nothing here stops more than one of
        // failure, error and closed from firing, so releasePurchase may run again for the same
        // UUID.
        terminal.releasePurchase(transactionUUID)
        delegate.onReaderClosed()
    }

    /**
     * Called when the reader is displayed.
     * Delegates to the underlying listener.
     */
    override fun onReaderDisplayed() {
        delegate.onReaderDisplayed()
    }

    /**
     * Called with the reader core's UI messages.
     * Passed on to the underlying listener when it implements CoreTransactionUiMessageListener.
     */
    override fun onTransactionUiMessage(state: TransactionUiMessage?) {
        forwardCoreTransactionUiMessage(delegate, state)
    }
}
