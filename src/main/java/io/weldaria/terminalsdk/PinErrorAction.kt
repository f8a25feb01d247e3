package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class PinErrorAction(
    private val state: PinJobState,
    private val listener: SendTransactionListener
) : () -> Unit {
    override operator fun invoke() {
        // Throws ClassCastException unless state is PinJobState.Pin.Error; the UI error is emitted
        // before the listener hears anything.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message)
            )
        )

        // If the listener lacks WeldariaExceptionCallback this cast fails after the UI error state
        // was already emitted.
        val callback = listener as WeldariaExceptionCallback
        val exception = WeldariaException.local("Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}")

        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure("Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}")
        )

        callback.onWeldariaException(exception)
    }
}
