/*
 * Receives events from a PIN entry job during a purchase and turns them into terminal and listener
 * actions. Reader errors and PIN errors mark the transaction as card-removed when the error shows
 * removal, then report the failure to the listener on the main thread. A PIN result replaces the
 * terminal's reader envelope. Then, inside a guarded reader send, it sets the UI to processing,
 * sends the transaction with the PIN marked verified and the retry count raised by one, and hands
 * control back to the terminal's PIN flow when that send reports success. Contact transactions may
 * have PIN states dropped once a post-online continuation is pending.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber
import java.util.UUID

/**
 * Holds what is needed to resend the purchase after PIN entry; each value is passed on unchanged
 * except retryCount, which is sent as retryCount + 1, so a callback built with 0 sends 1.
 */
internal class PinReadCallBack(
    private val isContactTransaction: Boolean,
    private val terminal: Terminal,
    private val transactionId: String,
    private val listener: SendTransactionListener,
    private val uuid: String?,
    private val location: Location,
    private val cardSchemeDetails: String,
    private val amount: Long?,
    private val fee: Long?,
    private val retryCount: Int,
    private val message: String,
    private val vas: Vas,
    private val isOnline: Boolean,
    private val readerEnvelope: ReaderEnvelope
) : PinJobCallBack {
    /**
     * UI messages from the PIN job get no handling here.
     */
    override fun onTransactionUiMessage(state: TransactionUiMessage) {
    }

    override fun onReaderError(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) Timber.e(
            "onReaderError $error"
        )
        // The missing-profile report runs for every reader error, before the card-removal check.
        terminal.reportMissingProfileError(error, "send_transaction_pin")
        if (terminal.isCardRemovedError(error)) {
            if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
                .w("Card removal detected in purchase PIN reader error for transaction %s", transactionId)
            // The id is added to cardRemovedTransactions before runOnMainThread is called, so it
            // is already recorded when the listener hears about the failure.
            terminal.cardRemovedTransactions.add(transactionId)
        }
        runOnMainThread {
            // The listener must also implement WeldariaExceptionCallback, or this cast throws
            // inside the main-thread block.
            val exception = WeldariaException.fromReaderError(error)
            // The listener gets the failure first and the exception second; the fallback text is
            // used only when the error carries no message.
            listener.onSendTransactionFailure(
                SendTransactionFailure.TransactionFailure(
                    error.message ?: "Reader error during PIN flow"
                )
            )
            listener.onWeldariaException(
                exception
            )
        }
    }

    override fun onPinStateChanged(state: PinJobState) {
        // The drop check applies only to contact transactions with a pending continuation; all
        // other states go straight to the when below.
        if (isContactTransaction && terminal.hasPendingPostOnlineContinuation(transactionId)) {
            if (LoggerEnabler.enableLogs) {
                Timber.tag("Terminal").w(
                    "Ignoring PIN state %s after post-online continuation started for transaction %s",
                    state.javaClass.simpleName,
                    transactionId
                )
            }
            // When this reports true the state is dropped; otherwise it is handled below as usual
            if (terminal.consumeIgnoredPinState(transactionId)) {
                return
            }
        }
        when (state) {
            is PinJobState.Pin.Result -> {
                // The converted envelope is stored on the terminal before the send is launched,
                // and the send block reads it back from terminal.readerEnvelope.
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)

                // The first lambda is the stall handler, which terminalizes the send; the trailing
                // lambda is the send work itself.
                terminal.launchReaderSend(transactionId, {
                    terminal.terminalizeStalledSend(transactionId, listener)
                }) {
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Processing
                    )
                    UIStateManager.resetTimer()
                    // A null uuid gets a fresh random one for this send; for contact transactions
                    // that value also becomes the terminal's last contact uuid.
                    val bind1 = uuid ?: UUID.randomUUID().toString()
                    if (isContactTransaction) {
                        terminal.lastContactTransactionUuid = bind1
                    }
                    val stuc = terminal.provideSendTransactionUseCase()
                    val envelope = terminal.readerEnvelope
                    val purchaseResponse = terminal.buildIntermediatePurchaseResponseHandler(
                        isContactTransaction,
                        transactionId,
                        listener
                    )
                    // The use case is called with isPinVerified = true because the PIN was just
                    // entered, and with retryCount + 1 as the attempt count.
                    val success = stuc(
                        envelope,
                        location,
                        transactionId,
                        cardSchemeDetails,
                        amount,
                        fee,
                        listener,
                        true,
                        true,
                        retryCount + 1,
                        bind1,
                        message,
                        purchaseResponse,
                        isPinVerified = true,
                        vas,
                        isOnline = isOnline
                    )
                    // Only a true result goes on to handlePinFlow; on false the block ends with
                    // nothing more done here.
                    if (success) {
                        terminal.handlePinFlow(
                            location,
                            transactionId,
                            cardSchemeDetails,
                            amount,
                            fee,
                            listener,
                            readerEnvelope,
                            retryCount + 1,
                            isContactTransaction,
                            uuid,
                            message,
                            vas,
                            isOnline
                        )
                    }
                }
            }

            is PinJobState.Pin.Error -> {
                // Card removal is detected here from the error message text rather than from a
                // WeldaRiaError.
                if (terminal.isCardRemovedErrorMessage(state.value.message)) {
                    if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
                        .w("Card removal detected in purchase PIN flow for transaction %s", transactionId)
                    terminal.cardRemovedTransactions.add(transactionId)
                }
                // The PIN error reaches the listener through PinErrorAction, run on the main
                // thread.
                runOnMainThread(PinErrorAction(state,listener))
            }

            PinJobState.JobStarted -> {
                // Job start only posts PinStateEmitter to the main thread.
                runOnMainThread(PinStateEmitter)
            }

            else -> {
                // Other states are only logged, and only when logging is enabled.
                if (LoggerEnabler.enableLogs) Timber.d(
                    "Unhandled PIN state: $state"
                )
            }
        }
    }
}
