package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * PIN job callback of a card refund the host asked a PIN for: the PIN result sends the refund
 * again (RefundPinFlowCoroutine), errors end the refund.
 */
internal class RefundPinCallBack(
    private val terminal: Terminal,
    private val location: Location,
    private val originalIntentId: String,
    private val intentId: String,
    private val reference: String,
    private val listener: RefundTransactionListener,
    private val retryCount: Int,
    private val callbackHandled: Boolean,
    private val envelope: ReaderEnvelope,
) : PinJobCallBack {

    override fun onPinStateChanged(state: PinJobState) {
        when (state) {
            is PinJobState.Pin.Result -> {
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)
                terminal.launchReaderSend(intentId, RefundStalledAction(terminal, intentId, listener)) {
                    RefundPinFlowCoroutine(terminal, location, originalIntentId, intentId, reference, listener,
                        retryCount, callbackHandled, envelope).run()
                }
            }

            is PinJobState.Pin.Error -> runOnMainThread(RefundPinReadErrorHandler(state, listener))
            PinJobState.JobStarted -> runOnMainThread(RefundPinPromptAction)
            else -> Unit
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        terminal.reportMissingProfileError(error, "refund_pin")
        runOnMainThread(RefundReaderErrorHandler(listener, error))
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // UI messages are not used in the refund PIN flow.
    }
}
