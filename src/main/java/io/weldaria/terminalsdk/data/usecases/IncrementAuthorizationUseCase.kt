/*
 * Asks the server to raise an existing authorization by an extra amount and reports the result to
 * a listener on the main thread. The invoke operator builds the request, calls whichever API the
 * server switcher supplies on the IO dispatcher, and wraps either the reply or any thrown error as
 * an ApiResponse. The when then fires exactly one listener callback: completion with the reply, or
 * failure with a message built from the error's English text and its suggested solution.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.IncrementAuthorization2
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IncrementAuthorizationUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    suspend operator fun invoke(
        amount: Double,
        authorizationUuid: String,
        incrementUUID: String,
        customerReferenceNumber: String? = null,
        location: Location,
        incrementAuthorizationListener: IncrementAuthorizationListener
    ) {
        // Any failure of the remote call is turned into an ApiResponse.Error
        val response: ApiResponse<IncrementResponse> = try {
            ApiResponse.Success(withContext(Dispatchers.IO) {
                // The service is fetched on every call, so whichever server the switcher currently
                // points to receives the request.
                val api = serverSwitcher.getApiService()
                // The authorization being raised is sent as the original intent and incrementUUID
                // as the new intent; internalID gets a fresh random UUID each time, so a repeated
                // call sends a different one.
                val incrementAuthorization2 = IncrementAuthorization2(
                    amount = amount,
                    originalIntentID = authorizationUuid,
                    intentID = incrementUUID,
                    internalID = UUID.randomUUID().toString(),
                    customerReferenceNumber = customerReferenceNumber,
                    location = location
                )
                api.incrementAuthorization2(incrementAuthorization2)
            })
        } catch (e: Throwable) {
            ApiResponse.Error(resolveError(e))
        }

        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    incrementAuthorizationListener.onIncrementAuthorizationCompleted(response.items)
                }
            }

            is ApiResponse.Error -> {
                // The error text and the solution are joined with a comma, so "Declined" and
                // "Retry later" give "Declined, Retry later".
                runOnMainThread {
                    incrementAuthorizationListener.onIncrementAuthorizationFailure(
                        IncrementAuthorizationFailure.Failure(
                            response.requestException.messageError.error.english + ", " + response.requestException.messageError.solution.english
                        )
                    )
                }
            }
        }

    }
}
