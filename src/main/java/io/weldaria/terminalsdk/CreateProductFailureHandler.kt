/*
 * Turns an error string into two listener calls: a typed GeneralFailure first, then a local
 * WeldariaException carrying the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CreateProductListener
import io.weldaria.terminalsdk.listeners.failures.CreateProductFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class CreateProductFailureHandler(private val listener: CreateProductListener) : (String) -> Unit {
    override fun invoke(error: String) = notifyFailure(error)

    private fun notifyFailure(error: String) {
        val exception = WeldariaException.local(error)
        listener.onCreateProductFailure(CreateProductFailure.GeneralFailure(error))
        // Runs only after onCreateProductFailure returns, so a throw there skips this call.
        listener.onWeldariaException(exception)
    }
}
