/*
 * Reverses a payment intent through the transaction API and reports the result to a listener. The
 * invoke call builds an ID2 from the intent id and location, sends it on the IO dispatcher through
 * whatever service the ServerSwitcher currently returns, and wraps the outcome in an ApiResponse.
 * Around the request it records crash-reporting breadcrumbs with timings. On failure it gathers
 * the HTTP status, message and error body before mapping the throwable with resolveError. The
 * listener is called only at the end, on the main thread, with either the response items or a
 * failure plus the resolved exception.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ID2
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class ReverseIntentUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    /**
     * Failures in the request block are caught and delivered to the listener rather than thrown to
     * the caller; only cancellation propagates out.
     */
    suspend fun invoke(
        intentId: String, location: Location, reverseTransactionListener: ReverseTransactionListener
    ) {
        val operation = "api_call"
        // Every duration_ms below is measured from this wall-clock start, so a call started at
        // 1000 that fails at 1350 reports 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api", "$operation start", type = "http", data = mapOf("op" to operation)
        )
        val response: ApiResponse<ReverseResponse> = try {
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().reverseIntent(
                    ID2(intentId = intentId, location = location)
                )
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "$operation success", type = "http",
                data = mapOf("op" to operation, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val duration = System.currentTimeMillis() - startTime
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // Reading the error body can itself throw, and runCatching turns that into null so the
            // failure path carries on; the body is read once here and the same string is reused
            // for resolveError.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // The report gets the length of at most 2048 characters, while resolveError at the end
            // gets the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
            }

            val httpException = e as? HttpException
            // Only the host and encoded path are kept, so the query string is not recorded;
            // failures that are not HttpException have no URL.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "$operation failure", "error", "http",
                buildMap {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb caps the message at 512 characters; the captured exception
                    // below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // For example, an HTTP 500 or a non-HTTP error such as an IOException is captured,
            // while a 404 leaves only the breadcrumbs above.
            if (reportException) {
                CrashReportingHelper.captureException(
                    e,
                    buildMap {
                        put("op", operation)
                        put("duration_ms", duration)
                        put("exception_class", e.javaClass.name)
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                    }
                )
            }
            // This catch block evaluates to the Error, so every caught failure becomes an
            // ApiResponse rather than escaping invoke.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
            is ApiResponse.Error -> {
                // Both callbacks run in one main-thread block, so the failure callback always
                // fires before onWeldariaException.
                runOnMainThread {
                    // GeneralFailure carries only the display message; the full resolved exception
                    // goes to the second callback.
                    reverseTransactionListener.onReverseTransactionFailure(
                        ReverseTransactionFailure.GeneralFailure(
                            response.requestException.displayMessage
                        )
                    )
                    reverseTransactionListener.onWeldariaException(
                        response.requestException
                    )
                }
            }

            is ApiResponse.Success -> {
                // On success the response items are passed unchanged, and no failure callback is
                // made.
                runOnMainThread {
                    reverseTransactionListener.onReverseTransactionCompleted(response.items)
                }
            }
        }
    }
}
