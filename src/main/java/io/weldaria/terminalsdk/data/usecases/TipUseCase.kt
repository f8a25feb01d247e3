/*
 * Sends a tip for an existing transaction through the API chosen by ServerSwitcher and reports the
 * result to a TipTransactionListener. The request runs on the IO dispatcher, a thrown exception
 * becomes an ApiResponse.Error, and either outcome reaches the listener on the main thread.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.TipTransactionDto2
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TipUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    suspend operator fun invoke(
        tipListener: TipTransactionListener,
        id: String,
        amount: Long,
    ) {

        // Exceptions from the request are caught here and not rethrown, so callers learn of a
        // failure only through onTipTransactionFailure.
        when (val apiResponse = runCatching {
            ApiResponse.Success(withContext(Dispatchers.IO) {
                // Two new random UUID strings are made on each call, so repeating the same id and
                // amount sends different values.
                serverSwitcher.getApiService().tipTransaction2(
                    TipTransactionDto2(
                        amount,
                        id,
                        UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()
                    )
                )
            })
        }.getOrElse {
            ApiResponse.Error(it.resolveError())
        }) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    tipListener.onTipTransactionSuccess(apiResponse.items)
                }
            }

            is ApiResponse.Error -> runOnMainThread {
                tipListener.onTipTransactionFailure(

                    TipTransactionFailure.GeneralFailure(
                        "${apiResponse.requestException.messageError.error.english}, ${apiResponse.requestException.messageError.solution.english}",
                    )
                )
            }
        }
    }
}
