/*
 * Reports a rejected authorize amount to the listener, first as a typed AuthorizeFailure and then
 * as a local WeldariaException, both carrying the same fixed message about the allowed range.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InvalidAuthorizeAmountFailure(private val listener: AuthorizeListener) : () -> Unit {
    override fun invoke() = notifyFailure()

    fun notifyFailure() {
        val error = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        val exception = WeldariaException.local(error)
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(error))
        listener.onWeldariaException(exception)
    }
}
