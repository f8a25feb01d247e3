/*
 * Reports that PIN retries ran out. One fixed message goes to the listener as a failure, then as a
 * local exception, and also becomes the error shown through the shared UI state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class PinRetryExceeded(private val listener: AuthorizeListener) : () -> Unit {
    override fun invoke() {
        val message = "Pin retry count exceeded, please try again later."
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(message))
        listener.onWeldariaException(
            WeldariaException.local(message)
        )
        // The UI error carries the same text the listener received.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Exception(message)
            )
        )
    }
}
