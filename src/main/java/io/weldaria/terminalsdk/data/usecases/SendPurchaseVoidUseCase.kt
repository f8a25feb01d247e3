/*
 * Voids an earlier purchase. It first checks that the given transaction id parses as a UUID, then
 * posts a void request on the IO dispatcher through whichever API service the server switcher
 * returns, and finally reports the outcome. Results reach the caller on the main thread through
 * the listener. Server responses and request errors are also pushed to the shared UIStateManager
 * transaction state. An unparseable id stops before any network call and only notifies the
 * listener.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.SendTransactionVoid2
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no per-call state; each invocation builds its own request from its arguments.
 */
class SendPurchaseVoidUseCase constructor(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        uuid: String,
        customerReferenceNumber: String? = null,
        listener: SendPurchaseVoidListener,
        afterPin: Boolean
    ): Boolean {
        try {
            // The parse serves only as validation and its result is discarded, so an id like "abc"
            // throws IllegalArgumentException here.
            UUID.fromString(uuid)
        } catch (e: IllegalArgumentException) {

            runOnMainThread {
                listener.onSendPurchaseVoidFailure(
                    SendTransactionFailure.TransactionFailure(
                        "Invalid UUID format, please check the transaction details."
                    )
                )
            }

            // This path emits no UI transaction state, unlike the two response paths below.
            return false
        }
        val response: ApiResponse<IntentResponseTurkey> = try {

            // Any Throwable from building or sending the request is caught below, so failures
            // surface as ApiResponse.Error instead of propagating out of this suspend call.
            ApiResponse.Success(
                withContext(Dispatchers.IO) {
                    // The void request gets its own id; the voided transaction is referenced by its uuid
                    serverSwitcher.getApiService().transactionVoid2(
                        SendTransactionVoid2(
                            envelope = readerEnvelope,
                            location = location,
                            id = UUID.randomUUID().toString(),
                            originalIntentID = uuid,
                            customerReferenceNumber = customerReferenceNumber
                        )
                    )
                }
            )

        } catch (error: Throwable) {
            ApiResponse.Error(error.resolveError())
        }



        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    listener.onSendPurchaseVoidCompleted(response.items)

                    // Only the exact status "approved" maps to Success. Any other status, such as
                    // "declined", emits an Error naming that status, even though the listener was
                    // already told the void completed.
                    if (response.items.status == "approved") {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Success
                        )
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(Exception("Transaction failed with status: ${response.items.status}"))
                        )
                    }
                }
                return false
            }

            is ApiResponse.Error -> {
                runOnMainThread {
                    // The message joins the English error text and the English solution text with
                    // ", " between them.
                    listener.onSendPurchaseVoidFailure(
                        SendTransactionFailure.TransactionFailure(
                            message = response.requestException.messageError.error.english + ", " + response.requestException.messageError.solution.english
                        )
                    )

                    // Observers of the shared state receive the same resolved exception whose text
                    // the listener just got.
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(response.requestException)
                    )
                }

                return false
            }
        }

    }

}
