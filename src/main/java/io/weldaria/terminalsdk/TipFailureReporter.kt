package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TipFailureReporter(
    private val listener: TipTransactionListener,
) : (String) -> Unit {
    override fun invoke(message: String) {
        val weldariaException = WeldariaException.local(message)
        // The typed failure is reported first. The listener must also implement
        // WeldariaExceptionCallback, or the cast throws afterwards.
        listener.onTipTransactionFailure(TipTransactionFailure.GeneralFailure(message))
        (listener as WeldariaExceptionCallback).onWeldariaException(weldariaException)
    }
}
