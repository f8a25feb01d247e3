/*
 * Sends a routing execute request built from a RoutingSession to the transaction service, then
 * reports the outcome to the SDK listeners and the reader UI state. The single invoke method works
 * in stages. It checks the intent id, builds the request with a fresh transaction id, and reads
 * the raw body on the IO dispatcher. The network result becomes an ApiResponse, and decoding turns
 * that into a StatusAwareApiResponse of Success, ParseFailure or Error. Each result branch records
 * the end time in PerformanceStats and posts its callbacks on the main thread. The Boolean result
 * is true only when the server asks for a PIN and fewer than three retries have been made; every
 * other path returns false.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.RoutingSession
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RoutingExecuteRequest
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

import retrofit2.HttpException

import timber.log.Timber

/**
 * Runs a payment against the routing API using a [RoutingSession].
 */
internal class RoutingExecuteUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {
    /**
     * Returns true only in the PIN-required branch with pinRetryCount below 3, and in that case no
     * listener is notified. The optional onIntermediatePurchaseResponse lets the caller take over
     * a decoded response before the completion callbacks run.
     */
    suspend operator fun invoke(
        session: RoutingSession,
        selectedAcquirerTerminalId: String,
        customerReferenceNumber: String? = null,
        sendTransactionListener: SendTransactionListener,
        pinRequested: Boolean? = null,
        pinRetryCount: Int = 0,
        numberOfInstallments: Int? = null,
        onIntermediatePurchaseResponse: ((PurchaseResponse) -> SendTransactionUseCase.IntermediatePurchaseResponseAction)? = null,
    ): Boolean {
        // The start time is set before validation, so an invalid intent id leaves a start time
        // with no matching end time, because only the three result branches set
        // transactionEndTime.
        PerformanceStats.transactionStartTime = System.currentTimeMillis()

        // Only validates the intent id format; the request carries the original string.
        try {
            UUID.fromString(session.intentId)
        } catch (e: IllegalArgumentException) {
            // The failure, the exception and the UI error state all carry the same message, and
            // they are posted together on the main thread.
            runOnMainThread {
                sendTransactionListener.onSendTransactionFailure(
                    SendTransactionFailure.TransactionFailure("Invalid UUID format, please check the transaction details.")
                )
                sendTransactionListener.onWeldariaException(
                    WeldariaException.local(
                        "Invalid UUID format, please check the transaction details."
                    )
                )
                UIStateManager.transactionState.tryEmit(
                    UIStateManager.TransactionState.Error(
                        Exception("Invalid UUID format, please check the transaction details.")
                    )
                )
            }
            // Returns before any network call or breadcrumb, and txListener is not told about this
            // failure.
            return false
        }

        // A new transactionId is generated on every call, so a repeated call for a PIN retry sends
        // a different id. An explicit pinRequested wins; otherwise takeIf maps pinCaptured true to
        // true and false to null. For example, null with pinCaptured false gives null, not false.
        val request = RoutingExecuteRequest(
            intentId = session.intentId,
            transactionId = UUID.randomUUID().toString(),
            envelope = session.envelope,
            location = session.location,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = pinRequested ?: session.pinCaptured.takeIf { it },
            selectedAcquirerTerminalId = selectedAcquirerTerminalId,
            numberOfInstallments = numberOfInstallments
        )

        // This one label tags every breadcrumb, captured exception and parse-failure message from
        // this call.
        val operation = "api_call"
        val startMs = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )
        val response: ApiResponse<String> = try {
            val raw = withContext(Dispatchers.IO) {
                // The body is read fully as text on the IO dispatcher and not decoded yet, so the
                // raw status can still be extracted later if typed decoding fails.
                serverSwitcher.getApiService().routingExecuteRaw(request).string()
            }
            val durationMs = System.currentTimeMillis() - startMs
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to durationMs)
            )
            ApiResponse.Success(raw)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being turned into
            // an ApiResponse.Error by the catch-all below.
            throw e
        } catch (e: Throwable) {
            val durationMs = System.currentTimeMillis() - startMs
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The error body exists only for HTTP failures; runCatching keeps a failed body read
            // from replacing the original exception, and any such failure yields null.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Caps the body whose length is reported, so a 10,000-character body becomes its first
            // 2048 characters.
            val truncatedBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, durationMs)
            }
            // Only the host and encoded path are kept, so query parameters never reach the
            // breadcrumb summary.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")
            // Client errors (4xx) are expected and not reported as exceptions.
            val reportException = httpException == null || httpException.code() !in 400..499
            // For example, a 404 gives reportException false, so only breadcrumbs are recorded. A
            // 500, or a non-HTTP error such as an IO failure, is also captured as an exception.
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message. The captured
                    // exception below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The captured extras hold lengths, not the message or body text, while the breadcrumb
            // above holds the truncated message itself.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError receives the full error body, not the truncated copy used for
            // reporting.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        val statusAwareResponse: StatusAwareApiResponse<PurchaseResponse> = when (response) {
            is ApiResponse.Success -> {
                val raw = response.items
                // The status is pulled from the raw text before decoding, so a body that fails
                // typed decoding can still be classified as approved or not.
                val rawStatus = extractRawStatus(raw)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<PurchaseResponse>(raw))
                } catch (e: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api",
                        "$operation parse_failure",
                        "warning",
                        "default",
                        mapOf(
                            "op" to operation,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to e.javaClass.simpleName,
                            "exception_message" to (e.message ?: "")
                        )
                    )
                    CrashReportingHelper.captureMessage(
                        "Status-aware parse failure for $operation (status=${rawStatus ?: "missing"})",
                        if (isApprovedStatus(rawStatus)) "warning" else "error",
                        mapOf(
                            "op" to operation,
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to raw.take(2048),
                            "exception" to e.javaClass.name,
                            "exception_message" to (e.message ?: ""),
                            "approved_with_parse_error" to isApprovedStatus(rawStatus)
                        )
                    )
                    // The serialization error is wrapped with the raw status, and the branch below
                    // uses that status to choose the outcome.
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    // Any other throwable during decoding becomes a plain Error, with no
                    // parse-failure breadcrumb or message.
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> StatusAwareApiResponse.Error(response.requestException)
        }

        when (statusAwareResponse) {
            is StatusAwareApiResponse.Success -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                // This check comes before the intermediate callback and all listeners, so a PIN
                // request ends the call early. For example, pinRetryCount 2 returns true silently,
                // while 3 reports a retry-exceeded failure and returns false.
                if (statusAwareResponse.item.details.pinRequired) {
                    Timber.tag("RoutingExecuteUseCase")
                        .d("Routing execute requires PIN, intentId=%s", session.intentId)
                    return if (pinRetryCount < 3) {
                        true
                    } else {
                        runOnMainThread {
                            sendTransactionListener.onSendTransactionFailure(
                                SendTransactionFailure.TransactionFailure("Pin retry count exceeded, please try again later.")
                            )
                            sendTransactionListener.onWeldariaException(
                                WeldariaException.local(
                                    "Pin retry count exceeded, please try again later."
                                )
                            )
                            UIStateManager.transactionState.tryEmit(
                                UIStateManager.TransactionState.Error(
                                    Exception("Pin retry count exceeded, please try again later.")
                                )
                            )
                        }
                        false
                    }
                }

                // HANDLED and FAILED both return at once, with no completion callback, UI state or
                // txListener call. FINALIZE, or having no callback, falls through to normal
                // completion.
                when (onIntermediatePurchaseResponse?.invoke(statusAwareResponse.item)) {
                    SendTransactionUseCase.IntermediatePurchaseResponseAction.HANDLED,
                    SendTransactionUseCase.IntermediatePurchaseResponseAction.FAILED -> return false
                    SendTransactionUseCase.IntermediatePurchaseResponseAction.FINALIZE,
                    null -> Unit
                }

                runOnMainThread {
                    // Completion is reported for any decoded response whatever its status. Only
                    // the exact string "approved" emits Success, and anything else, such as
                    // "declined", emits an Error state naming that status.
                    sendTransactionListener.onSendTransactionCompleted(statusAwareResponse.item)
                    if (statusAwareResponse.item.status == "approved") {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${statusAwareResponse.item.status}")
                            )
                        )
                    }
                }
                // txListener is told of success for any decoded response that reaches this point,
                // including one with a non-approved status.
                txListener.onTransactionSuccess()
                return false
            }

            is StatusAwareApiResponse.ParseFailure -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                // The error text and the solution text, both in English, are joined with a comma
                // and a space into the message given to the failure callback.
                val fullMessage = "${statusAwareResponse.requestException.messageError.error.english}, " +
                    statusAwareResponse.requestException.messageError.solution.english
                // With an approved raw status but an unreadable body, the caller still gets a
                // failure and the exception, yet txListener records success and gets no error.
                return if (isApprovedStatus(statusAwareResponse.rawStatus)) {
                    runOnMainThread {
                        sendTransactionListener.onSendTransactionFailure(
                            SendTransactionFailure.TransactionFailure(fullMessage)
                        )
                        sendTransactionListener.onWeldariaException(statusAwareResponse.requestException)
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(Exception(fullMessage))
                        )
                    }
                    txListener.onTransactionSuccess()
                    false
                } else {
                    // A null raw status is shown as "missing", so the UI error reads "Transaction
                    // failed with status: missing".
                    val statusLabel = statusAwareResponse.rawStatus ?: "missing"
                    val error = Exception("Transaction failed with status: $statusLabel")
                    runOnMainThread {
                        sendTransactionListener.onSendTransactionFailure(
                            SendTransactionFailure.TransactionFailure(fullMessage)
                        )
                        sendTransactionListener.onWeldariaException(statusAwareResponse.requestException)
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(error)
                        )
                    }
                    // On a non-approved parse failure, txListener gets both the exception and the
                    // error, in this order, after the main-thread callbacks are posted.
                    txListener.onWeldariaException(statusAwareResponse.requestException)
                    txListener.onTransactionError(error)
                    false
                }
            }

            is StatusAwareApiResponse.Error -> {
                // Network failures and non-serialization decode errors both end here, with the
                // resolved exception already wrapped by resolveError.
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                val fullMessage = "${statusAwareResponse.requestException.messageError.error.english}, " +
                    statusAwareResponse.requestException.messageError.solution.english
                runOnMainThread {
                    sendTransactionListener.onSendTransactionFailure(
                        SendTransactionFailure.TransactionFailure(fullMessage)
                    )
                    sendTransactionListener.onWeldariaException(statusAwareResponse.requestException)
                    // The UI error carries only the English error text, while the failure callback
                    // and txListener get the full message that includes the solution.
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(
                            Exception(statusAwareResponse.requestException.messageError.error.english)
                        )
                    )
                }
                // txListener is called directly and not through runOnMainThread, so it runs on the
                // coroutine's current thread rather than the main thread.
                txListener.onWeldariaException(statusAwareResponse.requestException)
                txListener.onTransactionError(Exception(fullMessage))
                return false
            }
        }
    }
}
