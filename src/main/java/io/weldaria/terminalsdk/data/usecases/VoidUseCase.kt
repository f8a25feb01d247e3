/*
 * Voids an earlier intent by sending a request that names the caller's intent id and location
 * through the service that the server switcher currently returns. The call runs on the IO
 * dispatcher, and any Throwable becomes an error result. One listener callback is then passed to
 * runOnMainThread.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.V2TerminalSDKVoid
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the switcher, and each invocation asks it for the service again.
 */
internal class VoidUseCase (
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
){

    suspend operator fun invoke(id: String, location: Location, voidListener: VoidListener) {
        val response = try {
            val response = withContext(Dispatchers.IO) {

                // Fresh random intent and transaction IDs are made on every call, so repeating a
                // call with the same id sends distinct requests.
                serverSwitcher.getApiService().void2(
                    V2TerminalSDKVoid(
                        intentID = UUID.randomUUID().toString(),
                        originalIntentID = id,
                        transactionID = UUID.randomUUID().toString(),
                        location = location
                    )
                )
            }
            ApiResponse.Success(response)
        } catch (t: Throwable) {
            ApiResponse.Error(t.resolveError())
        }

        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread { voidListener.onVoidCompleted(response.items) }
            }

            is ApiResponse.Error -> {
                runOnMainThread {
                    // The message joins the English error text and the English solution text with
                    // a comma: "Declined" and "Retry" give "Declined, Retry".
                    voidListener.onVoidFailure(
                        VoidFailure.Failure(
                            "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}",
                        )
                    )
                }
            }
        }
    }

}
