/*
 * Cancels a transaction on the server and reports the result to a listener on the main thread.
 * invoke builds an ID2 from the intent and transaction IDs and sends it through the service that
 * serverSwitcher returns, on the IO dispatcher. It wraps the result as an ApiResponse, then passes
 * the response items to the success callback, or passes an error text to the failure callback.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ID2
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.CancelTransactionListener
import io.weldaria.terminalsdk.listeners.failures.CancelTransactionFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException

internal class CancelTransactionUseCase(val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    suspend operator fun invoke(
        intentId: String,
        transactionID: String,
        cancelTransactionListener: CancelTransactionListener
    ) {

        // Any Throwable from the request other than cancellation becomes an Error, so the listener gets either the success
        // callback or the failure callback, never both.
        val response = try {
            ApiResponse.Success(
                withContext(Dispatchers.IO) {
                     // getApiService is called inside each invoke, so each cancellation goes to
                     // whichever service the switcher returns at that moment.
                     serverSwitcher.getApiService().cancelTransaction(
                        ID2(
                            intentId,
                            transactionID = transactionID
                        )
                    )

                }
            )
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating, because otherwise the Throwable
            // clause below would catch it and report a failure for a cancelled caller.
            throw e
        } catch (e: Throwable) {
            ApiResponse.Error(
                resolveError(e)
            )
        }

        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    cancelTransactionListener.onCancelTransactionSuccess(response.items)
                }
            }

            is ApiResponse.Error -> {
                runOnMainThread {
                    cancelTransactionListener.onCancelTransactionFailure(
                        CancelTransactionFailure.GeneralFailure(
                            response.requestException.messageError.error.english + ", " + response.requestException.messageError.solution.english
                        )
                    )
                }
            }
        }
    }
}
