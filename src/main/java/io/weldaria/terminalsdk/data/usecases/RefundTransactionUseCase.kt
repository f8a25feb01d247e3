/*
 * Sends a refund of an earlier payment intent to the transaction service and reports the result to
 * a listener and to the shared reader UI state. Both UUIDs are checked first, then a
 * RefundTransaction2 request is posted on the IO dispatcher and its outcome or thrown error is
 * wrapped in an ApiResponse. Listener callbacks and UIStateManager emissions all run on the main
 * thread. The Boolean result tells the caller whether to collect a PIN and call again with a
 * higher retry count.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.RefundTransaction2
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal class RefundTransactionUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {
    /**
     * Returns true only for a PIN-requesting decline with retries left; every other path,
     * including invalid input and errors, returns false after the result has been delivered or
     * handed off.
     */
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        intentUUID: String,
        refundUUID: String,
        customerReferenceNumber: String? = null,
        refundTransactionListener: RefundTransactionListener,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int = 0,
        onIntermediateRefundResponse: ((RefundResponse) -> Boolean)? = null,
    ): Boolean {
        // UUID.fromString throws IllegalArgumentException on a malformed string, which this turns
        // into false.
        fun isValidUUID(uuid: String): Boolean {
            return try {
                UUID.fromString(uuid)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }

        // Bad IDs are reported before any network call, and false stops the caller from retrying.
        if (!isValidUUID(intentUUID)) {
            runOnMainThread {
                refundTransactionListener.onRefundTransactionFailure(
                    RefundTransactionFailure.GeneralFailure("Invalid transaction UUID format, please check the transaction details.")
                )
            }
            return false
        }

        if (!isValidUUID(refundUUID)) {
            runOnMainThread {
                refundTransactionListener.onRefundTransactionFailure(
                    RefundTransactionFailure.GeneralFailure("Invalid refund UUID format, please check the refund details.")
                )
            }
            return false
        }

        // runCatching catches any Throwable from the request, and resolveError turns it into the
        // requestException carried by ApiResponse.Error.
        val response = kotlin.runCatching {
            withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on each call, so a PIN resend goes to
                // whatever server it currently returns.
                val apiService = serverSwitcher.getApiService()

                // internalID is a fresh random UUID on every call, so each PIN attempt carries a
                // different one while both intent IDs stay the same.
                return@withContext apiService.refundTransaction2(
                    RefundTransaction2(
                        envelope = readerEnvelope,
                        location = location,
                        originalIntentID = intentUUID,
                        intentID = refundUUID,
                        internalID = UUID.randomUUID().toString(),
                        customerReferenceNumber = customerReferenceNumber,
                        pinRequested = isPinRequired,
                    )
                )
            }
        }.fold(
            onSuccess = {
                ApiResponse.Success(it)
            },
            onFailure = {
                ApiResponse.Error(resolveError(it))
            }
        )

        if (response is ApiResponse.Success) {
            // A decline that asks for the PIN returns true while PIN attempts remain (counts 0, 1
            // and 2), so the caller reads the PIN and sends again.
            if (response.items.status.equals("declined", ignoreCase = true) &&
                response.items.details.pinRequired && pinRetryCount < 3
            ) {
                return true
            }
            // When the callback claims the response, it delivers the result itself.
            if (onIntermediateRefundResponse?.invoke(response.items) == true) {
                // False here means the callback took over the response, not that the refund
                // failed.
                return false
            }
            runOnMainThread {
                refundTransactionListener.onRefundTransactionCompleted(response.items)
                // This check is case-sensitive, while the decline check above ignores case, so
                // "Approved" would be emitted as an Error state.
                if (response.items.status == "approved") {
                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                } else {
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(
                            Exception("Transaction failed with status: ${response.items.status}")
                        )
                    )
                }
            }
        } else if (response is ApiResponse.Error) {
            runOnMainThread {
                // The failure text joins the English error and solution with a comma, for example
                // "Card expired, Use another card".
                refundTransactionListener.onRefundTransactionFailure(
                    RefundTransactionFailure.GeneralFailure("${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}")
                )
                // The UI receives the same request exception that produced the listener message.
                UIStateManager.transactionState.tryEmit(
                    UIStateManager.TransactionState.Error(response.requestException)
                )
            }
        }
        // Reached after any completed or failed result, so the caller does not retry.
        return false
    }
}
