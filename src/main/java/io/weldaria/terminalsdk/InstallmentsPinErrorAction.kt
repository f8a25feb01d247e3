/*
 * Handles a PIN read error during an installments flow when invoked. It emits an error state to
 * the shared UI, then reports the same "Pin Read Error" message twice: first as an installments
 * failure, then as a WeldariaException. The stored state must be a PinJobState.Pin.Error, and the
 * listener must also implement WeldariaExceptionCallback, or a cast throws ClassCastException.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InstallmentsPinErrorAction(
    private val state: PinJobState,
    private val listener: InstallmentsListener,
) : () -> Unit {
    override fun invoke() = showError()

    private fun showError() {
        // The UI error is emitted before the listener cast, so the error still shows even if that
        // cast throws.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message),
            ),
        )
        // The listener must also implement WeldariaExceptionCallback, or this throws. After the
        // cast, onWeldariaException can be called below.
        listener as WeldariaExceptionCallback
        val exception =
            WeldariaException.local(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}",
            )
        // The failure callback runs before onWeldariaException, and both carry the same message
        // text.
        listener.onInstallmentsFailure(
            SendTransactionFailure.TransactionFailure(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}",
            ),
        )
        listener.onWeldariaException(exception)
    }
}
