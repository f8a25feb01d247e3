/*
 * Fetches the pending-transactions total from the API service the switcher supplies and reports
 * the outcome to a listener on the main thread. The request runs on the IO dispatcher, and
 * breadcrumbs mark its start, success or failure along with the elapsed time. Any failure other
 * than cancellation is turned into an ApiResponse.Error through resolveError and logged when
 * logging is enabled. It is also captured as an exception unless it is an HTTP 4xx. The listener
 * then gets either the success callback or a general failure followed by the request exception.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.PendingTransactionTotal
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.PendingTotalListener
import io.weldaria.terminalsdk.listeners.failures.PendingTotalFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class PendingTotalUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    /**
     * Suspends until the request finishes or fails, then hands the result to the listener through
     * runOnMainThread.
     */
    suspend operator fun invoke(pendingTotalListener: PendingTotalListener) {
        val op = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "api_call start",
            type = "http",
            data = mapOf("op" to "api_call")
        )
        val apiResult: ApiResponse<PendingTransactionTotal> = try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on every call, so whichever server it
                // currently points to is used.
                serverSwitcher.getApiService().getPendingTransactionsTotal()
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to durationMs)
            )
            ApiResponse.Success(result)
        } catch (e: CancellationException) {
            // Rethrown before the Throwable branch so that coroutine cancellation propagates and
            // is never recorded or reported as an API failure.
            throw e
        } catch (e: Throwable) {
            val durationMs = System.currentTimeMillis() - startTime
            // For non-HTTP errors such as I/O failures this is null, so status, message, body and
            // URL all stay null.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the body can itself throw, and runCatching turns that into null so the
            // original error is still handled.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Keeps at most the first 2048 characters, whose length goes to the report, so a large
            // body cannot bloat it.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
            }

            // Keeps only host and path, dropping scheme and query: a request to host h with path
            // /v1/pending?x=1 gives "h/v1/pending".
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // Client errors (4xx) are not reported as exceptions here
            val reportException = httpException == null || httpException.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps up to 512 characters of the message, while the captured
                    // exception below records only the lengths of the message and error body.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // Error resolution gets the full error body. Only the crash report gets the shortened
            // copy's length.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        when (apiResult) {
            is ApiResponse.Error -> {
                // Both callbacks run in one main-thread block, with the general failure delivered
                // before the request exception.
                runOnMainThread {
                    pendingTotalListener.onPendingTotalFailure(
                        PendingTotalFailure.GeneralFailure(apiResult.requestException.displayMessage)
                    )
                    pendingTotalListener.onWeldariaException(apiResult.requestException)
                }
            }

            is ApiResponse.Success -> runOnMainThread {
                // The listener receives the total as its string form rather than as the typed
                // value.
                pendingTotalListener.onPendingTotalSuccess(apiResult.items.toString())
            }
        }
    }
}
