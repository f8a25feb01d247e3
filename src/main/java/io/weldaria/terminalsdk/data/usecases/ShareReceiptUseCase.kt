/*
 * Sends a share-receipt request through the API service that the ServerSwitcher returns, and
 * reports the result to a ShareReceiptListener on the main dispatcher. The network call runs on
 * Dispatchers.IO. It is preceded by a start breadcrumb and followed either by a success breadcrumb
 * or by failure breadcrumbs and, for non-4xx errors, a captured exception. On failure,
 * resolveError turns the throwable and any HTTP error body into the request exception that the
 * listener receives. Invoke it from a coroutine; the listener callbacks run on the main thread.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ShareReceiptParams
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ShareReceiptListener
import io.weldaria.terminalsdk.listeners.failures.ShareReceiptFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class ShareReceiptUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Every outcome, including any Throwable but cancellation from the call, reaches the caller only through the
     * listener callbacks.
     */
    suspend operator fun invoke(
        params: ShareReceiptParams,
        listener: ShareReceiptListener
    ) {
        val apiOperation = "api_call"
        // Wall-clock start used for every duration_ms, so durations include the dispatcher switch
        // and getApiService; a start of 1000 and an end of 1250 gives 250.
        val callStart = System.currentTimeMillis()

        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$apiOperation start",
            type = "http",
            data = mapOf("op" to apiOperation)
        )

        // The try expression evaluates to Success or Error, and that value becomes response for
        // the when below.
        when (val response = try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on each invocation rather than held in
                // a field.
                val api = serverSwitcher.getApiService()
                api.shareReceipt(params)
            }

            val duration = System.currentTimeMillis() - callStart
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$apiOperation success",
                type = "http",
                data = mapOf("op" to apiOperation, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (throwable: Throwable) {
            // Rethrowing keeps coroutine cancellation propagating instead of turning it into a
            // listener failure and a crash report.
            if (throwable is CancellationException) throw throwable
            val duration = System.currentTimeMillis() - callStart
            val httpEx = throwable as? HttpException
            val httpStatus = httpEx?.code()
            val httpMsg = httpEx?.message()
            // The error body is read once and reused for the snippet and for resolveError; if
            // reading it throws, errorBody is null and the failure is still reported.
            val errorBody = runCatching { httpEx?.response()?.errorBody()?.string() }.getOrNull()
            // Only the length of the first 2048 characters goes into the crash report, while
            // resolveError still gets the full body.
            val upstreamSnippet = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall")
                    .w(throwable, "API call failed: %s (%dms)", apiOperation, duration)
            }

            // Only host plus encoded path are kept, so the scheme and query string stay out of the
            // breadcrumb; this is null when the throwable is not an HttpException.
            val urlValue = httpEx?.response()?.raw()?.request?.url?.let { url ->
                "${url.host}${url.encodedPath}"
            }

            // A 503 HttpException yields "safeApiCall failed: HttpException url=<host><path>
            // code=503", while an IOException yields just "safeApiCall failed: IOException".
            val errorMessageBuilder = buildString {
                append("safeApiCall failed: ")
                append(throwable.javaClass.simpleName)
                if (urlValue != null) {
                    append(" url=$urlValue")
                }
                if (httpEx != null) {
                    append(" code=${httpEx.code()}")
                }
            }

            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = errorMessageBuilder,
                level = "ERROR"
            )

            // 4xx responses are not captured as exceptions; only the breadcrumbs are kept
            val captureAsException = httpEx == null || httpEx.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$apiOperation failure",
                type = "http",
                level = "error",
                data = buildMap {
                    put("op", apiOperation)
                    put("duration_ms", duration)
                    put("exception", throwable.javaClass.simpleName)
                    val msg = throwable.message
                    // The breadcrumb caps the message at 512 characters, but the captured
                    // exception below keeps only its length.
                    if (msg != null) put("exception_message", msg.take(512))
                    // HTTP status and message are added only when the failure was an
                    // HttpException, because both values come from httpEx.
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMsg != null) put("http_message", httpMsg)
                }
            )

            // With captureAsException from the range check, a 404 skips this step, while a 503 or
            // any non-HTTP throwable is captured.
            if (captureAsException) CrashReportingHelper.captureException(throwable, buildMap {
                put("op", apiOperation)
                put("duration_ms", duration)
                put("exception_class", throwable.javaClass.name)
                val msg = throwable.message
                if (msg != null) put("exception_message_length", msg.length)
                if (httpStatus != null) put("http_status", httpStatus)
                if (httpMsg != null) put("http_message", httpMsg)
                if (upstreamSnippet != null) put("http_error_body_length", upstreamSnippet.length)
            })
            // resolveError gets the untruncated body, or null when there was none or it could not
            // be read.
            ApiResponse.Error(resolveError(throwable, errorBody))

        }) {
            is ApiResponse.Success -> {
                // Main.immediate runs the callback without a re-dispatch when the coroutine is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onShareReceiptSuccess()
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    // The typed failure is delivered before the generic onWeldariaException, both
                    // in the same main-thread block.
                    listener.onShareReceiptFailure(
                        ShareReceiptFailure.GeneralFailure(response.requestException.displayMessage)
                    )
                    listener.onWeldariaException(response.requestException)
                }
            }

            else -> {}
        }
    }
}
