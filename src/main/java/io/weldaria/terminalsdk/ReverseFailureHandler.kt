package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Failure handler that forwards the message to [ReverseTransactionListener.onReverseTransactionFailure]
 * and, as a local [WeldariaException], to the listener's [WeldariaExceptionCallback].
 */
internal class ReverseFailureHandler(
    private val listener: ReverseTransactionListener,
) : (String) -> Unit {
    override fun invoke(message: String) {
        val e = WeldariaException.local(message)
        // The typed failure is sent first. The listener must also implement
        // WeldariaExceptionCallback, or the cast throws after that failure was delivered.
        listener.onReverseTransactionFailure(ReverseTransactionFailure.GeneralFailure(message))
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
