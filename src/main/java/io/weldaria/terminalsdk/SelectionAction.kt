/*
 * Reports an invalid payment amount to an OpenRefundListener as a no-argument function. invoke
 * delegates to reportInvalidAmount, which sends a GeneralFailure through onOpenRefundFailure and
 * then a local WeldariaException with the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.internal.Lambda

internal class SelectionAction(private val listener: OpenRefundListener) : Lambda<Unit>(0),

Function0<Unit> {

override fun invoke() {

    reportInvalidAmount()

}

public fun reportInvalidAmount() {

    // The cast runs first, so a listener not implementing WeldariaExceptionCallback throws
    // ClassCastException before either callback fires.
    val callback = listener as WeldariaExceptionCallback
    // Builds the exception before any callback runs, and its text matches the failure message
    // below, so both channels carry identical wording. No amount is checked here.
    val exception = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
    listener.onOpenRefundFailure(
        OpenRefundFailure.GeneralFailure(
            message = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        )
    )
    callback.onWeldariaException(exception)

}






}
