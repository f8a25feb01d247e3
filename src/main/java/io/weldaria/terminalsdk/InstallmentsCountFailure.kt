package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InstallmentsCountFailure(private val listener: InstallmentsListener) : () -> Unit {
    override fun invoke() = notifyFailure()

    /**
     * Reports the failure as a typed result first, then as an exception. The listener must also
     * implement WeldariaExceptionCallback, or the cast throws.
     */
    fun notifyFailure() {
        val error = "number_of_installments must be greater than 0"
        val exception = WeldariaException.local(error)
        listener.onInstallmentsFailure(SendTransactionFailure.TransactionFailure(error))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }

}
