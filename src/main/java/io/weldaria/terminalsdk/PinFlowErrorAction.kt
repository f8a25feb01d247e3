package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a reader error to the installments listener. The listener must also implement
 * WeldariaExceptionCallback, or the cast throws after the failure callback has already run.
 */
internal class PinFlowErrorAction(
    private val listener: InstallmentsListener,
    private val error: WeldaRiaError
) : () -> Unit {
    override fun invoke() {
        val exception = WeldariaException.fromReaderError(error)
        // Uses fixed text when the reader error has no message.
        listener.onInstallmentsFailure(
            SendTransactionFailure.TransactionFailure(
                error.message ?: "Reader error during PIN flow"
            )
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
