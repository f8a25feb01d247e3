package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobCallBack
import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * PIN job callback of an installments purchase the host asked a PIN for: the PIN result sends the
 * installments again (installmentsPinContinuation), errors end the purchase.
 */
internal class InstallmentsPinCallBack(
    private val terminal: Terminal,
    private val location: Location,
    private val reference: String,
    private val installmentCount: Int,
    private val cardToken: String,
    private val listener: InstallmentsListener,
    private val retries: Int,
    private val readerEnvelope: ReaderEnvelope,
) : PinJobCallBack {

    override fun onPinStateChanged(state: PinJobState) {
        when (state) {
            is PinJobState.Pin.Result -> {
                terminal.readerEnvelope = terminal.toTerminalSdkReaderEnvelope(state.value)
                terminal.launchReaderSend(reference, TerminalizeStalledInstallmentsAction(terminal, reference, listener)) {
                    installmentsPinContinuation(terminal, location, reference, installmentCount, cardToken, listener,
                        retries, readerEnvelope)
                }
            }

            is PinJobState.Pin.Error -> runOnMainThread(InstallmentsPinErrorAction(state, listener))
            PinJobState.JobStarted -> runOnMainThread(PinStateEmitter)
            else -> Unit
        }
    }

    override fun onReaderError(error: WeldaRiaError) {
        terminal.reportMissingProfileError(error, "installments_pin")
        runOnMainThread(PinFlowErrorAction(listener, error))
    }

    override fun onTransactionUiMessage(state: TransactionUiMessage) {
        // UI messages are not used in the installments PIN flow.
    }
}
