package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.PendingTotalListener
import io.weldaria.terminalsdk.listeners.failures.PendingTotalFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a message to a PendingTotalListener: the GeneralFailure callback fires first, then
 * onWeldariaException with the same text.
 */
internal class PendingTotalFailureReporter(
    private val listener: PendingTotalListener
) : Function1<String, Unit> {

    override fun invoke(message: String) {
        listener.also { callback ->
            WeldariaException.local(message).also { exception ->
                listener.onPendingTotalFailure(
                    PendingTotalFailure.GeneralFailure(
                        message
                    )
                ).also {
                    callback.onWeldariaException(exception)
                }
            }
        }
    }

}
