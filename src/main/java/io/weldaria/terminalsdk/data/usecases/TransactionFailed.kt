/*
 * Handles an authorize response whose body failed to parse. The listener gets the caller-supplied
 * message and the parse exception, but the UI state follows the raw status, so an approved status
 * still shows success.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

internal class TransactionFailed(
    private val listener: AuthorizeListener,
    private val message: String,
    private val response: StatusAwareApiResponse<AuthorizeResponse>,
) : () -> Unit {
    override fun invoke() {
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(message))
        // Requires a ParseFailure. The smart cast from this line also lets rawStatus be read
        // below.
        listener.onWeldariaException(
            (response as StatusAwareApiResponse.ParseFailure).requestException
        )

        val status = response.rawStatus
        if (isApprovedStatus(status)) {
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Success
            )
        } else {
            // A null raw status appears as "missing" in the error text.
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(
                    Exception("Transaction failed with status: ${status ?: "missing"}")
                )
            )
        }
    }
}
