/*
 * Turns a failure message for an intents-list request into two listener callbacks: a general
 * failure carrying the message, then a local exception built from the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.functions.Function1

internal class IntentsListFailureReporter(private val listener: GetIntentsListListener): Function1<String, Unit> {
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        // The typed failure is reported before the exception, so listeners always see them in that
        // order.
        listener.onGetIntentsListFailure(GetIntentsListFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
