/*
 * Routes PIN job callbacks raised during card authorization. A PIN result stores the converted
 * envelope on the terminal and runs the authorize use case inside a reader send. If that call
 * returns true, the PIN flow starts again with the attempt count raised by one. PIN errors and
 * reader errors mark card removal where it is detected and report a failure to the listener on the
 * main thread. For contactless payments, a pending post-online continuation can take over a PIN
 * state before it is handled.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

internal class AuthorizePinCallBack(
    private val contactless: Boolean,
    private val terminal: Terminal,
    private val transactionId: String,
    private val listener: AuthorizeListener,
    private val location: Location?,
    private val requestId: String?,
    private val amount: Long?,
    private val tip: Long?,
    private val attempt: Int,
    private val schemeName: String?,
    private val envelope: ReaderEnvelope,
) : PinJobCallBack {
    override fun onPinStateChanged(state: PinJobState) {
        // Only contactless transactions with a pending post-online continuation are checked; the
        // state is dropped only when resolvePendingPostOnline returns true, and otherwise it falls
        // through to normal handling.
        if (contactless && terminal.hasPendingPostOnlineContinuation(transactionId)) {
            if (LoggerEnabler.enableLogs) {
                Timber
                    .tag("Terminal")
                    .w(
                        "Ignoring authorize PIN state %s after post-online continuation started for transaction %s",
                        state::class.java.simpleName,
                        transactionId,
                    )
            }
            if (terminal.resolvePendingPostOnline(transactionId)) {
                return
            }
        }
        when (state) {
            is PinJobState.Pin.Result -> {
                // The envelope is stored on the terminal before the send, because the use case
                // call below reads it back through terminal.readerEnvelope.
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)

                terminal.launchReaderSend(transactionId, StalledAuthorizeHandler(terminal, transactionId, listener)) {
                    // The use case gets true and attempt + 1, and a null location is sent as
                    // Location(0.0, 0.0); for example, attempt 1 is sent as 2.
                    val result =
                        terminal.provideAuthorizeUseCase()(
                            terminal.readerEnvelope,
                            location ?: Location(0.0, 0.0),
                            transactionId,
                            requestId,
                            amount,
                            tip,
                            listener,
                            true,
                            attempt + 1,
                            schemeName,
                            terminal.buildIntermediateAuthorizeResponseHandler(
                                contactless,
                                transactionId,
                                listener,
                            ),
                        )

                    // A true result restarts the PIN flow with the original constructor envelope,
                    // not the converted one, and again with attempt + 1.
                    if (result) {
                        terminal.handleAuthorizePinFlow(
                            location,
                            transactionId,
                            requestId,
                            amount,
                            tip,
                            listener,
                            envelope,
                            attempt + 1,
                            contactless,
                            schemeName,
                        )
                    }
                }
            }

            is PinJobState.Pin.Error -> {
                // The transaction id is recorded in terminal.cardRemovedTransactions when removal
                // is detected, but the failure below is reported in either case.
                if (terminal.isCardRemovedErrorMessage(state.value.message)) {
                    if (LoggerEnabler.enableLogs) {
                        Timber
                            .tag("Terminal")
                            .w(
                                "Card removal detected in authorize PIN flow for transaction %s",
                                transactionId,
                            )
                    }
                    terminal.cardRemovedTransactions.add(transactionId)
                }
                // The UI state and the listener are updated together on the main thread; a null
                // message gives the Throwable a null message, while the listener gets "Pin Read
                // Error".
                runOnMainThread {
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(Throwable(state.value.message)),
                    )

                    listener.onAuthorizeFailure(AuthorizeFailure.Failure(state.value.message ?: "Pin Read Error"))
                }
            }

            PinJobState.JobStarted -> {
                // JobStarted only switches the shared UI state to PIN entry, and the listener is
                // not called.
                runOnMainThread {
                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
                }
            }

            else -> {
                // Any other PIN state is only logged, and only when logging is enabled.
                if (LoggerEnabler.enableLogs) {
                    Timber.d("Unhandled authorize PIN state: $state")
                }
            }
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) {
            Timber.e("onReaderError $error")
        }
        // Missing-profile reporting runs for every reader error, tagged "authorize_pin", before
        // the card-removal check.
        terminal.reportMissingProfileError(error, "authorize_pin")
        if (terminal.isCardRemovedError(error)) {
            if (LoggerEnabler.enableLogs) {
                Timber
                    .tag("Terminal")
                    .w(
                        "Card removal detected in authorize PIN reader error for transaction %s",
                        transactionId,
                    )
            }
            terminal.cardRemovedTransactions.add(transactionId)
        }
        // Unlike the PIN error branch, no UI error state is emitted here; only the listener is
        // told of the failure.
        runOnMainThread {
            listener.onAuthorizeFailure(AuthorizeFailure.Failure(error.message ?: "Reader error during PIN flow"))
        }
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // No-op: UI messages are not handled in this flow.
    }
}
