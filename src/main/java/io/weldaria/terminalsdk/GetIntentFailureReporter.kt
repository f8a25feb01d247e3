package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a message to a GetIntentListener: the GeneralFailure callback fires first, then
 * onWeldariaException with the same text.
 */
internal class GetIntentFailureReporter(
    private val listener: GetIntentListener
) :
    Function1<String, Unit> {

    override fun invoke(message: String) {
        listener.also { callback ->
            WeldariaException.local(message).also { exception ->
                listener.onGetIntentFailure(
                    GetIntentFailure.GeneralFailure(
                        message
                    )
                ).also {
                    callback.onWeldariaException(exception)
                }
            }
        }
    }

}
