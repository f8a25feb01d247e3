/*
 * Turns a PIN job error into user-facing notifications. It first emits an Error transaction state
 * to UIStateManager. It then sends a failure and a local WeldariaException to the same listener.
 * Because the cast comes after the emit, a failed cast still leaves the UI showing the error.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class PinErrorReportCallback(
    private val state: PinJobState,
    private val listener: SendTransactionListener,
) : Function0<Unit> {
    override fun invoke() {
        // tryEmit does not suspend, which lets this plain Function0 push state without a
        // coroutine.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message),
            ),
        )
        // The listener must also implement WeldariaExceptionCallback, or this cast throws.
        val callback = listener as WeldariaExceptionCallback
        // Uses the same "Pin Read Error:" text as the failure below, so both callbacks report
        // identical messages.
        val exception = WeldariaException.local("Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}")
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure("Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"),
        )
        // The exception callback always runs after onSendTransactionFailure.
        callback.onWeldariaException(exception)
    }
}
