/*
 * Turns a message string into a GeneralFailure and an exception for a GetAllProductsListener,
 * delivering the typed failure first.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetAllProductsListener
import io.weldaria.terminalsdk.listeners.failures.GetAllProductsFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports a GeneralFailure to the GetAllProductsListener + the exception callback. */
internal class GetAllProductsFailureReporter(
    private val listener: GetAllProductsListener,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Built before either callback from the same message, so both carry identical text.
        val exception = WeldariaException.local(message)
        listener.onGetAllProductsFailure(GetAllProductsFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
