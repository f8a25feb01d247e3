/*
 * Captures an authorization on the server and reports the outcome to a listener on the main
 * thread. invoke sends the given CaptureAuthorization through the service from serverSwitcher on
 * the IO dispatcher and wraps the result as an ApiResponse. It then calls either the completed
 * callback with the response items or the failure callback with a combined error text.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.CaptureAuthorization
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CaptureAuthorizationUseCase(val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    suspend operator fun invoke(
        captureAuthorization: CaptureAuthorization, captureAuthorizationListener: CaptureAuthorizationListener
    ) {

        val response = try {
            // Only the network call runs on the IO dispatcher, and the branching below resumes on
            // the caller's context.
            ApiResponse.Success(withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().captureAuthorization(captureAuthorization)
            })
        } catch (e: Throwable) {
            ApiResponse.Error(
                resolveError(e)
            )
        }

        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    captureAuthorizationListener.onCaptureAuthorizationCompleted(response.items)
                }
            }

            is ApiResponse.Error -> {
                runOnMainThread {
                    // The failure text is the English error and the English solution joined by ",
                    // ", for example "Expired, Retry".
                    captureAuthorizationListener.onCaptureAuthorizationFailure(
                        CaptureAuthorizationFailure.Failure(
                            response.requestException.messageError.error.english + ", " + response.requestException.messageError.solution.english
                        )
                    )
                }
            }
        }

    }
}
