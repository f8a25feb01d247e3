/*
 * Sends one share-invoice request and reports the outcome to a ShareInvoiceListener. The request
 * runs on the IO dispatcher against the service that the ServerSwitcher returns at call time. The
 * outcome is wrapped as ApiResponse.Success or ApiResponse.Error, and the listener is then called
 * on the main dispatcher. Every attempt leaves crash-reporting breadcrumbs for its start and for
 * its success or failure, with the elapsed milliseconds. On failure the error also goes through
 * Timber when logging is on, and non-4xx failures are captured as exceptions.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ShareInvoiceParams
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ShareInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.ShareInvoiceFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class ShareInvoiceUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Must run in a coroutine, and a main dispatcher must be available, because both listener
     * paths switch to Dispatchers.Main.immediate.
     */
    suspend operator fun invoke(params: ShareInvoiceParams, listener: ShareInvoiceListener) {
        val op = "api_call"
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "api_call start",
            type = "http",
            data = mapOf("op" to "api_call")
        )
        val result = try {
            val value = withContext(Dispatchers.IO) { serverSwitcher.getApiService().shareInvoice(params) }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(value)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine cancels normally: no failure breadcrumbs
            // are recorded and no listener callback fires.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - start
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // The body is read once and reused for the snippet and for resolveError. If reading it
            // throws, the result is null instead of a second failure.
            val errorBody = runCatching { (e as? HttpException)?.response()?.errorBody()?.string() }.getOrNull()
            // Only the length of the first 2048 characters goes to crash reporting. The full body
            // still reaches resolveError.
            val errorBodySnippet = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }
            val httpException = e as? HttpException
            // Keeps only the host and the encoded path, so query parameters never reach the
            // breadcrumb; a request to host h with path /v1/share is logged as h/v1/share.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")
            // Client errors (4xx) are not reported as exceptions here
            val reportException = httpException == null || httpException.code() !in 400 until 500
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // Capped at 512 characters for the breadcrumb. The captured exception below
                    // gets only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    errorBodySnippet?.let { put("http_error_body_length", it.length) }
                }
            )
            // The error passed here comes from resolveError, and the listener receives it below as
            // requestException.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        // Main.immediate runs the callbacks without redispatching when the caller is already on
        // the main thread.
        when (val response = result) {
            is ApiResponse.Success -> withContext(Dispatchers.Main.immediate) {
                listener.onShareInvoiceSuccess()
            }
            is ApiResponse.Error -> withContext(Dispatchers.Main.immediate) {
                // The failure callback always fires before onWeldariaException.
                listener.onShareInvoiceFailure(ShareInvoiceFailure.GeneralFailure(response.requestException.displayMessage))
                listener.onWeldariaException(response.requestException)
            }
        }
    }
}
