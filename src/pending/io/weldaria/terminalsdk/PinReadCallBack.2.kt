/*
 * Routes PIN job events from the softpos library. A job start switches the UI to the PIN state,
 * and a PIN error goes to PinErrorReportCallback. A PIN result becomes a reader envelope handed to
 * Terminal.onCardReadComplete, while reader errors go to the terminal and then to the listener.
 * Listener-facing work is posted through runOnMainThread, but result handling runs on whatever
 * thread delivers the state.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

class PinReadCallBack(
    private val terminal: Terminal,
    private val listener: SendTransactionListener,
) : PinJobCallBack {

    /**
     * location, label and subLabel are passed unchanged to onCardReadComplete when a PIN result
     * arrives.
     */
    private var location: Location? = null
    private var retries = 0
    private var label: String? = null
    private var subLabel: String? = null

    override fun onPinStateChanged(state: PinJobState) {
        when(state){
            PinJobState.JobStarted -> {
                runOnMainThread(
                    PinStateUiNotifier
                )

            }
            is PinJobState.Pin.Entering -> {

            }
            is PinJobState.Pin.Error -> {
                // Logs only when LoggerEnabler.enableLogs is set; the listener is notified either
                // way.
                if (LoggerEnabler.enableLogs) Timber.tag("performPinRead").e("Pin read error: ${state.value.message}")
                runOnMainThread(PinErrorReportCallback(
                    state = state,
                    listener = listener,
                ))
            }

            is PinJobState.Pin.Result -> {
                // Stored on terminal first, and the stored envelope is then what
                // onCardReadComplete receives.
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)

                terminal.onCardReadComplete(
                    terminal.readerEnvelope,
                    location,
                    label,
                    subLabel,
                    null,
                    null,
                    listener,
                    null,
                    true,
                    1
                )
            }

            else -> {
                // Any other state is only logged.
                if(LoggerEnabler.enableLogs)      Timber.d("State= : $state")
            }

        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) Timber.e("onReaderError $error")
        // The error goes to the terminal with the "send_transaction_pin_alt" tag before the
        // listener is notified.
        terminal.reportMissingProfileError(error, "send_transaction_pin_alt")
        runOnMainThread(
            PinReaderErrorCallback(
                listener = listener,
                error = error,
            ),
        )

    }

    /**
     * UI messages from the PIN job are ignored.
     */
    override fun onTransactionUiMessage(state: TransactionUiMessage) {

    }
}
