package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * PIN job callback of an open refund the host asked a PIN for: the PIN result sends the open
 * refund again (runOpenRefundPinCallback), errors end it.
 */
internal class OpenRefundPinCallBack(
    private val terminal: Terminal,
    private val location: Location,
    private val sessionReference: String,
    private val operationMode: String,
    private val listener: OpenRefundListener,
    private val promptAttempt: Int,
    private val callbackHandled: Boolean,
    private val envelope: ReaderEnvelope,
) : PinJobCallBack {

    override fun onPinStateChanged(state: PinJobState) {
        when (state) {
            is PinJobState.Pin.Result -> {
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)
                terminal.launchReaderSend(sessionReference, StalledOpenRefundAction(terminal, sessionReference, listener)) {
                    terminal.runOpenRefundPinCallback(location, sessionReference, operationMode, listener,
                        promptAttempt, callbackHandled, envelope)
                }
            }

            is PinJobState.Pin.Error -> runOnMainThread(OpenRefundPinFailure(listener, state.value))
            PinJobState.JobStarted -> runOnMainThread(PinStateEmitter)
            else -> Unit
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        terminal.reportMissingProfileError(error, "open_refund_pin")
        runOnMainThread(OpenRefundPinFailure(listener, error))
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // UI messages are not used in the open refund PIN flow.
    }
}
