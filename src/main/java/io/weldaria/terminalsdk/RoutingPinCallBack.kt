package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * PIN job callback of a routing execute (or routing installments) the host asked a PIN for: the
 * PIN result executes the routing again with the PIN captured, errors end the purchase.
 */
internal class RoutingPinCallBack(
    private val terminal: Terminal,
    private val session: RoutingSession,
    private val txRef: String,
    private val purchase: String,
    private val listener: SendTransactionListener,
    private val envelope: ReaderEnvelope,
    private val step: Int,
    private val caps: Int?,
    private val newFlow: Boolean,
    private val installments: Boolean,
) : PinJobCallBack {

    override fun onPinStateChanged(state: PinJobState) {
        when (state) {
            is PinJobState.Pin.Result -> {
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)
                val pinSession = session.copy(envelope = terminal.readerEnvelope, pinCaptured = true)
                    .also { it.readerCoreEnvelope = state.value }
                terminal.launchReaderSend(session.intentId, { terminal.terminalizeStalledSend(session.intentId, listener) }) {
                    if (installments) {
                        terminal.installmentsPinFlowAfterRead(pinSession, txRef, purchase, listener, envelope, step, caps, newFlow)
                    } else {
                        terminal.executePinFlowAfterRead(pinSession, txRef, purchase, listener, envelope, step, caps, newFlow)
                    }
                }
            }

            is PinJobState.Pin.Error -> runOnMainThread(RoutingPinReadErrorHandler(state, listener))
            PinJobState.JobStarted -> runOnMainThread(RoutingPinPromptAction)
            else -> Unit
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        terminal.reportMissingProfileError(error, "routing_pin")
        runOnMainThread(SendTransactionMessageReporter(listener, error.message ?: "Reader error during PIN flow"))
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // UI messages are not used in the routing PIN flow.
    }
}
