/*
 * Validates two UUID strings and sends a refund-without-tap request through the service the server
 * switcher supplies. The outcome is reported to a RefundTransactionListener and to the shared
 * UIStateManager.transactionState flow. Data moves in stages: the raw response body is fetched on
 * the IO dispatcher and wrapped in ApiResponse, then decoded into a three-way
 * StatusAwareApiResponse (Success, ParseFailure or Error), and each case is dispatched on the main
 * thread. Crash-reporting breadcrumbs record the start, success or failure of the call with its
 * duration. Coroutine cancellation is rethrown, so a cancelled refund notifies neither the
 * listener nor the UI state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.RefundWithoutTap
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlinx.serialization.SerializationException

import retrofit2.HttpException

import timber.log.Timber

/**
 * Use case responsible for refunding a previous transaction without requiring a card tap.
 *
 * This class handles:
 * 1. Validating the transaction and refund UUIDs
 * 2. Making the API call to process the refund
 * 3. Processing the API response status
 * 4. Handling error cases and exceptions
 */
class RefundWithoutTapUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    /**
     * Processes a refund for a previous transaction without requiring a card tap.
     *
     * @param location The terminal location information
     * @param intentUUID The UUID of the original transaction to be refunded
     * @param refundUUID The UUID to uniquely identify this refund transaction in the system
     * @param customerReferenceNumber Optional reference number provided by the customer
     * @param amount Optional amount to refund
     * @param refundTransactionListener Callback listener to receive refund transaction results
     */
    suspend operator fun invoke(
        location: Location,
        intentUUID: String,
        refundUUID: String,
        customerReferenceNumber: String? = null,
        amount: Long? = null,
        refundTransactionListener: RefundTransactionListener,
    ) {
        // A malformed transaction UUID is reported through both listener callbacks on the main
        // thread, and no request is sent. The UI transaction state is not touched on this path.
        if (!intentUUID.isUuid()) {
            runOnMainThread {
                refundTransactionListener.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure("Invalid transaction UUID format, please check the transaction details."))
                refundTransactionListener.onWeldariaException(
                    WeldariaException.local(
                        "Invalid transaction UUID format, please check the transaction details."
                    )
                )
            }
            // Returning here keeps the request from being built with a bad identifier.
            return
        }

        // This is checked only after the transaction UUID passes, so a call with both UUIDs
        // malformed reports only the transaction UUID message.
        if (!refundUUID.isUuid()) {
            runOnMainThread {
                refundTransactionListener.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure("Invalid refund UUID format, please check the refund details."))
                refundTransactionListener.onWeldariaException(
                    WeldariaException.local(
                        "Invalid refund UUID format, please check the refund details."
                    )
                )
            }
            return
        }

        // The fourth argument is a fresh random UUID generated on every invocation. Two calls with
        // the same refundUUID still differ in this field.
        val refundWithoutTap = RefundWithoutTap(
            location,
            intentUUID,
            refundUUID,
            UUID.randomUUID().toString(),
            amount,
            customerReferenceNumber,
        )

        // This wall-clock start time is the base for duration_ms in both the success breadcrumb
        // and the failure breadcrumb.
        val apiCallStart = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "api_call start",
            type = "http",
            data = mapOf(
                "op" to "api_call",
            ),
        )
        // Every throwable from the request or body read, other than cancellation, ends up as
        // ApiResponse.Error, so the listener is notified on every non-cancelled path.
        val apiResponse: ApiResponse<String> = try {
            // The request and the full body read run on the IO dispatcher. string() reads the
            // whole body into memory before control returns here.
            val rawBody = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().refundWithoutTapRaw(refundWithoutTap).string()
            }
            val durationMs = System.currentTimeMillis() - apiCallStart
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "api_call success",
                type = "http",
                data = mapOf(
                    "op" to "api_call",
                    "duration_ms" to durationMs,
                ),
            )
            // The body is kept as raw text at this stage, so its status can still be extracted
            // later even if typed decoding fails.
            ApiResponse.Success(rawBody)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that structured concurrency still works. Wrapping it as
            // an error would notify the listener after the caller's scope was cancelled.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - apiCallStart
            // httpStatus and httpMessage are null for any throwable that is not an HttpException,
            // such as an I/O failure.
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // runCatching keeps a failure while reading the error body from replacing the original
            // exception. In that case errorBody is simply null.
            val errorBody = runCatching { (e as? HttpException)?.response()?.errorBody()?.string() }.getOrNull()
            // Capped at 2048 characters before its length is attached to the crash report. The full
            // body still goes to resolveError.
            val truncatedErrorBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", "api_call", durationMs)
            }
            val httpException = e as? HttpException
            // Only the host and encoded path are kept, so any query string stays out of the
            // breadcrumb.
            val failedUrl = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e::class.java.simpleName)
                if (failedUrl != null) {
                    append(" url=").append(failedUrl)
                }
                httpException?.let { append(" code=").append(it.code()) }
            }.toString()
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = failureMessage,
                level = "ERROR",
            )
            // Client errors (4xx) are not reported as exceptions
            val code = httpException?.code()
            // Non-HTTP failures (code is null) and any status outside 400..499 are captured below.
            // 4xx responses skip that capture.
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "api_call failure",
                level = "error",
                type = "http",
                data = buildMap<String, Any> {
                    put("op", "api_call")
                    put("duration_ms", durationMs)
                    put("exception", e::class.java.simpleName)
                    // Truncated to 512 characters for the breadcrumb. The capture below attaches
                    // only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            // For example, a 404 skips the capture, while a 500 or a non-HTTP exception with a
            // null code is captured. The breadcrumbs above are recorded in every case.
            if (code == null || code !in 400..499) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", "api_call")
                    put("duration_ms", durationMs)
                    put("exception_class", e::class.java.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                },
            )
            // resolveError receives the full error body, not the 2048-character copy.
            ApiResponse.Error(e.resolveError(errorBody))
        }


        // The transport result is converted into the three-way result that the listener dispatch
        // below switches on.
        val response = when (apiResponse) {
            is ApiResponse.Success -> {
                val rawBody = apiResponse.items
                // The status is pulled from the raw text before decoding, so it is still available
                // to a ParseFailure when decoding throws.
                val rawStatus = extractRawStatus(rawBody)
                try {
                    // Decoding uses statusAwareJson, not a default Json instance. A
                    // SerializationException here leads to the parse-failure path below.
                    val data = statusAwareJson.decodeFromString<RefundResponse>(rawBody)
                    StatusAwareApiResponse.Success(data)
                } catch (parseError: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        category = "sdk.api",
                        message = "api_call parse_failure",
                        level = "warning",
                        type = "default",
                        data = mapOf(
                            "op" to "api_call",
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to parseError::class.java.simpleName,
                            "exception_message" to (parseError.message ?: ""),
                        ),
                    )
                    // The severity depends on the raw status. A parse failure on an approved
                    // status is captured as a warning, and any other parse failure is captured as
                    // an error.
                    CrashReportingHelper.captureMessage(
                        message = "Status-aware parse failure for api_call (status=${rawStatus ?: "missing"})",
                        level = if (isApprovedStatus(rawStatus)) "warning" else "error",
                        tags = mapOf(
                            "op" to "api_call",
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to rawBody.take(2048),
                            "exception" to parseError::class.java.name,
                            "exception_message" to (parseError.message ?: ""),
                            "approved_with_parse_error" to isApprovedStatus(rawStatus),
                        ),
                    )
                    // The raw status travels with the failure so the dispatch below can still
                    // choose the UI state from it.
                    StatusAwareApiResponse.ParseFailure(
                        rawStatus = rawStatus,
                        requestException = ParsingException(parseError),
                    )
                }
                       catch (error: Throwable) {

                          // Any other throwable raised during decoding becomes a plain Error.
                          // resolveError gets no body argument here.
                          StatusAwareApiResponse.Error(requestException = error.resolveError())
                      }

            }

            is ApiResponse.Error -> {

                // The exception was already resolved in the catch block above, so it is passed
                // through unchanged.
                StatusAwareApiResponse.Error(requestException = apiResponse.requestException)
            }


        }


        // Every branch runs its callbacks inside runOnMainThread. Within each branch the listener
        // callbacks come before the UI state emission.
        when (response) {

            is StatusAwareApiResponse.Success -> {
                val data = response.item
                runOnMainThread {
                    // onRefundTransactionCompleted is called for any decoded response, approved or
                    // not. Only the emitted UI state tells the two apart.
                    refundTransactionListener.onRefundTransactionCompleted(data)
                    // A decoded but unapproved status emits an Error state whose message carries
                    // that status.
                    if (isApprovedStatus(data.status)) {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${data.status}")
                            )
                        )
                    }

                }
            }

            is StatusAwareApiResponse.ParseFailure -> {
                // The listener text joins the English error text and the English solution text
                // with a comma and a space.
                val errorString =
                    "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                runOnMainThread {

                    // onRefundTransactionFailure is called before onWeldariaException, the same
                    // order as in the UUID checks.
                    refundTransactionListener.onRefundTransactionFailure(
                        RefundTransactionFailure.GeneralFailure(
                            errorString
                        )
                    )
                    refundTransactionListener.onWeldariaException(
                        response.requestException,
                    )
                    // A response whose body could not be decoded but whose raw status is approved
                    // still shows Success in the UI, even though the listener has just received a
                    // failure.
                    if (isApprovedStatus(response.rawStatus)) {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        // When no status could be extracted, the message reads "missing" rather
                        // than null.
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${response.rawStatus ?: "missing"}")
                            )
                        )
                    }
                }
            }

            is StatusAwareApiResponse.Error -> {

                // The string is built the same way as for a parse failure.
                val errorString =
                    "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                runOnMainThread {

                    refundTransactionListener.onRefundTransactionFailure(
                        RefundTransactionFailure.GeneralFailure(
                            errorString
                        )
                    )
                    refundTransactionListener.onWeldariaException(
                        response.requestException,
                    )
                    // The UI error carries the same text that was sent to the listener, so both
                    // show one message.
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(
                            Exception(errorString)
                        )
                    )

                }
            }


        }
    }

    // UUID validation using built-in UUID parsing
    private fun String.isUuid(): Boolean = try {
        // Only the exception matters here, and the parsed value is discarded. An
        // IllegalArgumentException from a malformed string maps to false.
        UUID.fromString(this)
        true
    } catch (e: IllegalArgumentException) {
        false
    }
}
