package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.NiceErrors
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class SendTransactionUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        uuid: String,
        customerReferenceNumber: String? = null,
        listener: SendTransactionListener,
        afterPin: Boolean,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int? = 0

    ): Boolean {
        PerformanceStats.setTransactionStartTime(System.currentTimeMillis())
        try {
            UUID.fromString(uuid)
        } catch (e: IllegalArgumentException) {
            runOnMainThread {
                listener.onSendTransactionFailure(
                    SendTransactionFailure.TransactionFailure(
                        "Invalid UUID format, please check the transaction details."
                    )
                )
            }
            return false
        }
        // Any failure of the call is mapped to an ApiResponse.Error
        val response: ApiResponse<PurchaseResponse> = try {
            ApiResponse.Success(
                withContext(Dispatchers.IO) {
                    serverSwitcher.getApiService().sendTransaction2(
                        SendIntent(
                            readerEnvelope,
                            location,
                            uuid,
                            customerReferenceNumber,
                            isPinRequired,
                            UUID.randomUUID().toString()
                        )
                    )
                }
            )
        } catch (e: Throwable) {
            ApiResponse.Error(resolveError(e))
        }
        when (response) {
            is ApiResponse.Success -> {
                PerformanceStats.setTransactionEndTime(System.currentTimeMillis())
                if (response.items.details.pinRequired) {
                    Timber.d("Transaction requires PIN, afterPin: $afterPin")
                    if (pinRetryCount != null) {
                        if (pinRetryCount < 3) {
                            Timber.d("Pin retry count is less than 3, returning true to ask for pin")
                            return true // True to ask for pin
                        } else {
                            Timber.d("Pin retry count is 3 or more, returning false to not ask for pin")
                            runOnMainThread {
                            listener.onSendTransactionFailure(
                                SendTransactionFailure.TransactionFailure(
                                    "Pin retry count exceeded, please try again later."
                                )
                            )
                            }
                        }
                    }
                }
                runOnMainThread {
                    listener.onSendTransactionCompleted(response.items)
                    if (response.items.details.status == "approved") {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${response.items.details.status}")
                            )
                        )
                    }

                }
                // Return false to not ask for pin
                txListener.onTransactionSuccess()
                return false

            }

            is ApiResponse.Error -> {
                PerformanceStats.setTransactionEndTime(System.currentTimeMillis())
                
                // Handle serialization errors (force success UI)
                if (response.requestException.messageError.code == NiceErrors.PARSING_RESPONSE_FAILED.messageError.code) {
                    Timber.d("Serialization error, emitting success state")
                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    }
                    txListener.onTransactionSuccess()
                    runOnMainThread {
                        listener.onSendTransactionFailure(
                            SendTransactionFailure.TransactionFailure(
                                "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                            )
                        )
                    }
                    return false
                }
                
                runOnMainThread {
                    listener.onSendTransactionFailure(
                        SendTransactionFailure.TransactionFailure(
                            "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                        )
                    )
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(response.requestException)
                    )
                }
                txListener.onTransactionError(response.requestException)
            }
           }
        return false  // Return false to not ask for pin

    }
}
