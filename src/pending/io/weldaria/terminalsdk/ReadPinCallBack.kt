/*
 * Receives PIN job events for a routing installments transaction and turns them into terminal
 * actions and listener callbacks. A PIN result updates the terminal's reader envelope, derives a
 * flagged copy of the routing session and starts the reader send. The send's outcome goes to
 * onReaderSendSuccess or onReaderSendFailure, and the failure path also gets the original
 * transaction parameters. PIN errors, job start and reader errors are posted to the main thread
 * before any listener call, and other states are only logged.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

internal class ReadPinCallBack(
    private val terminal: Terminal,
    private val session: RoutingSession,
    private val listener: SendTransactionListener,
    private val intentId: String,
    private val reference: String,
    private val installments: Int,
    private val integer: Int?,
    private val isRetry: Boolean,
    private val envelope: ReaderEnvelope,
) : PinJobCallBack {
    override fun onPinStateChanged(state: PinJobState) {
        when (state) {
            is PinJobState.Pin.Result -> {
                // The terminal's envelope is replaced first because the session copy below reads
                // it.
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)

                // This local shadows the constructor's session; the copy carries the new envelope
                // with flag set, and also stores the raw core envelope.
                val session =
                    this.session.copy(
                        readerEnvelope = terminal.readerEnvelope,
                        flag = true,
                    ).also { it.setReaderCoreEnvelope(state.value) }

                // The send uses the copied session's intent id, while the failure helper receives
                // the constructor's intentId.
                terminal.launchReaderSend(
                    session.intentId,
                    onSuccess = {
                        onReaderSendSuccess(
                            terminal,
                            session,
                            listener,
                        )
                    },
                    onFailure = {
                        onReaderSendFailure(
                            terminal,
                            session,
                            intentId,
                            reference,
                            listener,
                            installments,
                            integer,
                            isRetry,
                            envelope,
                        )
                    },
                )
            }
            is PinJobState.Pin.Error -> {
                // Error handling is posted to the main thread.
                runOnMainThread { onPinErrorOnMain(state, listener) }
            }
            PinJobState.JobStarted -> {
                runOnMainThread { onJobStarted() }
            }

            else -> {
                if (LoggerEnabler.enableLogs) Timber.d("Unhandled routing installments PIN state: $state")
            }
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) Timber.e("onReaderError $error")
        // The message falls back to fixed text when the reader error has none, and the failure is
        // reported before the exception.
        runOnMainThread {
            val exception = WeldariaException.fromReaderError(error)
            val message = error.message ?: "Reader error during PIN flow"
            listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
            listener.onWeldariaException(exception)
        }
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // UI messages are not used in the routing installments PIN flow.
    }
}
