package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetReconciliationListListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationListFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TransactionStateReconciliationFailureHandler(
    private val listener: GetReconciliationListListener,
) : (String) -> Unit {

    /**
     * The reconciliation failure goes out first, then the exception. The listener must also
     * implement WeldariaExceptionCallback, or the cast throws.
     */
    override fun invoke(msg: String) {
        val exception = WeldariaException.local(msg)
        listener.onGetReconciliationListFailure(GetReconciliationListFailure.GeneralFailure(msg))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
