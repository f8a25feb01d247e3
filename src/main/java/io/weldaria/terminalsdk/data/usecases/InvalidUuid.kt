/*
 * Reports a malformed transaction UUID through both listener callbacks with one fixed message.
 * Unlike the other handlers here, it leaves the UI transaction state unchanged.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InvalidUuid(
    private val listener: AuthorizeListener,
) : () -> Unit {
    override fun invoke() {
        val message = "Invalid UUID format, please check the transaction details."
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(message))
        listener.onWeldariaException(
            WeldariaException.local(message)
        )
    }
}
