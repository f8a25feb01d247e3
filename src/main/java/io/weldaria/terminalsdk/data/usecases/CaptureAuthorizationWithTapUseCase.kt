/*
 * Sends a capture-authorization request, reads the raw response body as text, and turns the
 * outcome into one of three results: a decoded CaptureResponse, a parse failure that keeps the raw
 * status, or an error. Each network attempt leaves crash-reporting breadcrumbs at start and at
 * success or failure, and a failed attempt also captures the exception with its duration, HTTP
 * status and error-body length. The chosen result then drives a listener callback and an emission
 * to UIStateManager.transactionState inside runOnMainThread. Success is emitted only for an
 * approved status; every other outcome emits an Error state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.CaptureAuthorization
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationWithTapListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationWithTapFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds only the ServerSwitcher, and getApiService is called on it again for every invocation.
 */
internal class CaptureAuthorizationWithTapUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    /**
     * Request and decode failures are turned into listener failures rather than thrown; only
     * cancellation during the network step is rethrown.
     */
    suspend operator fun invoke(
        captureAuthorization: CaptureAuthorization,
        captureAuthorizationWithTapListener: CaptureAuthorizationWithTapListener
    ) {
        // The same label goes into every breadcrumb and report as "op", so all events of one call
        // can be grouped together.
        val callName = "api_call"
        // Feeds duration_ms on both paths; a call that starts at 1000 ms and fails at 1350 ms
        // reports 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$callName start",
            type = "http",
            data = mapOf("op" to callName)
        )

        // The raw body is fetched as a string so its status can be read before decoding.
        val response: ApiResponse<String> = try {
            // The blocking request and the full read of the body into one string happen on
            // Dispatchers.IO, not on the caller's dispatcher.
            val rawBody = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().captureAuthorizationRaw(captureAuthorization).string()
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$callName success",
                type = "http",
                data = mapOf("op" to callName, "duration_ms" to durationMs)
            )
            ApiResponse.Success(rawBody)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working; otherwise a cancelled scope would
            // be reported as an API failure and the listener told of an error.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            // Only an HttpException carries a code, message and error body; for any other
            // throwable these stay null and their map entries are left out.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so runCatching turns that into null instead
            // of letting it replace the original exception.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // This caps the body whose length is attached to the report at 2048 characters; a
            // 5000-character body keeps its first 2048.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", callName, durationMs)
            }

            // Only host and encoded path are kept, so no query string reaches the breadcrumb.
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
            // This summary breadcrumb is logged under "http" at "ERROR", apart from the "sdk.api"
            // failure breadcrumb that follows.
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$callName failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", callName)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb message is cut to 512 characters, while the report below keeps
                    // only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The captured report holds lengths of the message and error body, not their text,
            // beside the full exception class name.
            CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", callName)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError gets the full error body, not the 2048-character copy whose length is
            // sent with the report.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        // Only a successful raw body is decoded; a network error passes through with its resolved
        // exception unchanged.
        val statusAwareResponse: StatusAwareApiResponse<CaptureResponse> = when (response) {
            is ApiResponse.Success -> {
                // The status is read from the raw text first, so it is still known when full
                // decoding fails.
                val rawStatus = extractRawStatus(response.items)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<CaptureResponse>(response.items))
                } catch (e: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api",
                        "$callName parse_failure",
                        "warning",
                        "default",
                        mapOf(
                            "op" to callName,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to e.javaClass.simpleName,
                            "exception_message" to (e.message ?: "")
                        )
                    )
                    // Severity depends on the raw status, warning when isApprovedStatus holds and
                    // error otherwise, and the attached raw body is capped at 2048 characters.
                    CrashReportingHelper.captureMessage(
                        "Status-aware parse failure for $callName (status=${rawStatus ?: "missing"})",
                        if (isApprovedStatus(rawStatus)) "warning" else "error",
                        mapOf(
                            "op" to callName,
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to response.items.take(2048),
                            "exception" to e.javaClass.name,
                            "exception_message" to (e.message ?: ""),
                            "approved_with_parse_error" to isApprovedStatus(rawStatus)
                        )
                    )
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> {
                StatusAwareApiResponse.Error(response.requestException)
            }
        }

        // Each outcome runs inside one runOnMainThread block, calling the listener before updating
        // the UI state.
        when (statusAwareResponse) {
            is StatusAwareApiResponse.Success -> {
                runOnMainThread {
                    captureAuthorizationWithTapListener.onCaptureAuthorizationWithTapCompleted(
                        statusAwareResponse.item
                    )
                    // The Boolean returned by tryEmit is ignored, so an emission that is not
                    // accepted goes unnoticed here.
                    UIStateManager.transactionState.tryEmit(
                        if (statusAwareResponse.item.status.equals("approved", ignoreCase = true)) {
                            UIStateManager.TransactionState.Success
                        } else {
                            UIStateManager.TransactionState.Error(
                                Exception("Capture failed with status: ${statusAwareResponse.item.status}")
                            )
                        }
                    )
                }
            }

            is StatusAwareApiResponse.ParseFailure -> {
                // The message is taken before the hop to the main thread, and it is the only
                // detail of the parse error that the listener receives.
                val displayMessage = statusAwareResponse.requestException.displayMessage
                runOnMainThread {
                    // An approved raw status still counts as success even though the body failed to parse.
                    captureAuthorizationWithTapListener.onCaptureAuthorizationWithTapFailure(
                        CaptureAuthorizationWithTapFailure.Failure(displayMessage)
                    )
                    UIStateManager.transactionState.tryEmit(
                        if (isApprovedStatus(statusAwareResponse.rawStatus)) {
                            UIStateManager.TransactionState.Success
                        } else {
                            // A body with no readable status yields "Capture failed with status:
                            // missing".
                            UIStateManager.TransactionState.Error(
                                Exception("Capture failed with status: ${statusAwareResponse.rawStatus ?: "missing"}")
                            )
                        }
                    )
                }
            }

            is StatusAwareApiResponse.Error -> {
                runOnMainThread {
                    captureAuthorizationWithTapListener.onCaptureAuthorizationWithTapFailure(
                        CaptureAuthorizationWithTapFailure.Failure(statusAwareResponse.requestException.displayMessage)
                    )
                    // Only this path also calls onWeldariaException; a parse failure reports
                    // through onCaptureAuthorizationWithTapFailure alone.
                    captureAuthorizationWithTapListener.onWeldariaException(statusAwareResponse.requestException)
                    // The UI state gets the English text from messageError, while the listener
                    // above got displayMessage.
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(
                            Exception(
                                statusAwareResponse.requestException.messageError.error.english,
                            )
                        )
                    )
                }
            }
        }
    }
}
