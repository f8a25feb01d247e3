/*
 * Hands a successful authorize response to the listener, then sets the shared UI state from its
 * status: success only for approved, and an error naming the status otherwise.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.AuthorizeListener

internal class AuthorizeSuccess(
    private val listener: AuthorizeListener,
    private val response: StatusAwareApiResponse<AuthorizeResponse>,
) : () -> Unit {
    override fun invoke() {
        // Requires a Success response, otherwise the cast throws ClassCastException.
        val authorizeResponse = (response as StatusAwareApiResponse.Success).item
        listener.onAuthorizeCompleted(authorizeResponse)
        // This is an exact, case-sensitive match, so "APPROVED" or "declined" both lead to the
        // error branch.
        if (authorizeResponse.status == "approved") {
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Success
            )
        } else {
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(
                    Exception("Transaction failed with status: ${authorizeResponse.status}")
                )
            )
        }
    }
}
