/*
 * Sends a refund request to the transaction service and turns the result into listener callbacks,
 * a UI transaction state and a Boolean for the caller. The intent id is checked first, then
 * wrapped in a SendIntent and posted through the raw endpoint on the IO dispatcher, with timing
 * and failure details recorded as crash-report breadcrumbs. The string body is decoded into a
 * RefundResponse, with its status read separately, so a body that fails to decode still carries a
 * status. True is returned only for a declined response that needs a PIN while retries remain,
 * which tells the caller to try again; every other path returns false.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import retrofit2.HttpException
import timber.log.Timber
import java.util.UUID

/**
 * The API service is taken from the switcher on each call that gets past id validation, so
 * whichever service the switcher holds at that moment is used.
 */
internal class OpenRefundUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {

    /**
     * pinRetryCount defaults to 0, and null counts as exhausted. isPinRequired goes to the server
     * unchanged as pinRequested.
     */
    @Suppress("no_error_usecases")
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        intentUUID: String,
        customerReferenceNumber: String,
        openRefundListener: OpenRefundListener,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int? = 0,
        // When this returns true, the response is treated as intermediate and the listener is not notified
        onIntermediateRefundResponse: ((RefundResponse) -> Boolean)? = null
    ): Boolean {

        try {
            // The parsed UUID is discarded. The parse only rejects a malformed id before any
            // request is built or sent.
            UUID.fromString(intentUUID)

        } catch (e: IllegalArgumentException) {
            runOnMainThread {
                openRefundListener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure("Invalid refund UUID format, please check the refund details."))
                openRefundListener.onWeldariaException(WeldariaException.local("Invalid refund UUID format, please check the refund details."))
            }
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(
                    Exception("Invalid refund UUID format, please check the refund details.")
                )
            )

            return false
        }

        // The caller's intentUUID becomes the intent id, but internalID is random per invocation,
        // so two calls for the same intent send different internal ids.
        val sendIntent = SendIntent(
            envelope = readerEnvelope,
            location = location,
            id = intentUUID,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = isPinRequired,
            internalID = UUID.randomUUID()
                .toString(), // Generate a new idempotent key for this request
        )

        val opName = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$opName start",
            type = "http",
            data = mapOf("op" to opName),
        )

        val rawResponse: ApiResponse<String> = try {
            // Both the request and reading the body into a String run on the IO dispatcher.
            // string() consumes the response body, so it is read only once.
            val body = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().openRefundRaw(sendIntent).string()
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$opName success",
                type = "http",
                data = mapOf("op" to opName, "duration_ms" to durationMs),
            )
            ApiResponse.Success(body)
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled coroutine is not reported as an API error or
            // passed to the listener as a failure.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so runCatching turns that into null.
            // Non-HTTP failures also give null.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Capped at 2048 characters before its length is attached to the crash report.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", opName, durationMs)
            }

            // host and path only, without the query
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            // For an HTTP 503 this gives something like "safeApiCall failed: HttpException
            // url=<host><path> code=503". For a non-HTTP exception only the class name follows the
            // prefix.
            val summary = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                httpException?.let { append(" code=").append(it.code()) }
            }
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")

            // client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400 until 500

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The message is cut to 512 characters for the breadcrumb, while the captured
                    // exception below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // Only lengths of the exception message and error body go into the captured report,
            // not their text.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError gets the full error body, not the truncated copy.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        val statusAware: StatusAwareApiResponse<RefundResponse> = when (rawResponse) {
            is ApiResponse.Success -> {
                val rawBody = rawResponse.items
                // The status is read from the raw string before decoding. If decoding fails, the
                // parse-failure branch can still decide between Success and Error by status.
                val rawStatus = extractRawStatus(rawBody)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<RefundResponse>(rawBody))
                } catch (e: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api",
                        "$opName parse_failure",
                        "warning",
                        "default",
                        mapOf(
                            "op" to opName,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to e.javaClass.simpleName,
                            "exception_message" to (e.message ?: ""),
                        )
                    )
                    CrashReportingHelper.captureMessage(
                        "Status-aware parse failure for $opName (status=${rawStatus ?: "missing"})",
                        if (rawStatus.isApprovedStatus()) "warning" else "error",
                        mapOf(
                            "op" to opName,
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to rawBody.take(2048),
                            "exception" to e.javaClass.name,
                            "exception_message" to (e.message ?: ""),
                            "approved_with_parse_error" to rawStatus.isApprovedStatus(),
                        )
                    )
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> StatusAwareApiResponse.Error(rawResponse.requestException)
        }

        when (statusAware) {
            is StatusAwareApiResponse.Success -> {
                // The decline check ignores case, so "DECLINED" and "Declined" both take this
                // branch. A declined response without pinRequired falls through to the normal
                // completion path below.
                if (statusAware.item.status.equals("declined", ignoreCase = true)) {
                    if (statusAware.item.details.pinRequired) {
                        // Worked example: with pinRetryCount 2 the check is false and true is
                        // returned for another attempt. With 3, or null, the listener gets the
                        // exceeded failure and false is returned.
                        if (pinRetryCount == null || pinRetryCount >= 3) {
                            // After this failure is reported, false is returned and the
                            // intermediate check and the completion callback below are skipped.
                            runOnMainThread {
                                openRefundListener.onOpenRefundFailure(
                                    OpenRefundFailure.GeneralFailure("Pin retry count exceeded, please try again later.")
                                )

                                openRefundListener.onWeldariaException(WeldariaException.local("Pin retry count exceeded, please try again later."))
                                // Unlike the invalid-id case, this UI error state is emitted
                                // inside the same runOnMainThread block as the listener calls.
                                UIStateManager.transactionState.tryEmit(
                                    UIStateManager.TransactionState.Error(Exception("Pin retry count exceeded, please try again later."))
                                )

                            }
                            return false
                        } else {
                            // declined with PIN required while retries remain
                            return true
                        }
                    }
                }
                // When the callback accepts the response as intermediate, no listener callback and
                // no UI state is produced. The call still returns false, so the caller is not
                // asked to retry.
                if (onIntermediateRefundResponse?.invoke(statusAware.item) == true) {
                    return false
                }
                // Every response that gets here, declined ones included, reaches
                // onOpenRefundCompleted. The UI state is then chosen by whether its status counts
                // as approved.
                runOnMainThread {
                    openRefundListener.onOpenRefundCompleted(statusAware.item)

                    if (statusAware.item.status.isApprovedStatus()) {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Success
                        )
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${statusAware.item.status}")
                            )
                        )
                    }
                }
                return false
            }

            is StatusAwareApiResponse.ParseFailure -> {
                // With a parse failure the listener always gets a failure and an exception, even
                // when the raw status is approved. Only the UI state follows the raw status.
                val displayMessage = statusAware.requestException.displayMessage
                runOnMainThread {
                    openRefundListener.onOpenRefundFailure(
                        OpenRefundFailure.GeneralFailure(displayMessage)
                    )
                    openRefundListener.onWeldariaException(statusAware.requestException)
                    UIStateManager.transactionState.tryEmit(
                        if (statusAware.rawStatus.isApprovedStatus()) {
                            UIStateManager.TransactionState.Success
                        } else {
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${statusAware.rawStatus ?: "missing"}")
                            )
                        }
                    )
                }
                return false
            }

            is StatusAwareApiResponse.Error -> {
                // Network and HTTP errors, and unexpected decode exceptions, all land here. The
                // same display message goes to the listener failure and the UI error state.
                runOnMainThread {
                    openRefundListener.onOpenRefundFailure(
                        OpenRefundFailure.GeneralFailure(statusAware.requestException.displayMessage)
                    )
                    openRefundListener.onWeldariaException(statusAware.requestException)
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(Exception(statusAware.requestException.displayMessage))
                    )
                }
                return false
            }
        }
    }


}
