/*
 * Turns an Error authorize response into listener callbacks, the failure message first and then
 * the exception, and pushes an error built from the English error text to the shared UI state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

internal class ApiErrorResponse(
    private val listener: AuthorizeListener,
    private val response: StatusAwareApiResponse<AuthorizeResponse>,
) : () -> Unit {
    override fun invoke() {
        // Only an Error may be passed here; any other subtype makes this cast throw
        // ClassCastException.
        val error = (response as StatusAwareApiResponse.Error).requestException
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(error.displayMessage))
        listener.onWeldariaException(error)
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Exception(error.messageError.error.english)
            )
        )
    }
}
