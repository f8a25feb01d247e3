/*
 * Looks up a transaction by its rrn through the API service that the ServerSwitcher currently
 * provides. It records timing and outcome breadcrumbs for crash reporting and delivers the result
 * to a listener on the main thread. invoke runs the request on the IO dispatcher and wraps the
 * outcome in an ApiResponse, then picks the listener callbacks from that wrapper. Failures are
 * summarized into breadcrumbs and turned into a request exception by resolveError. Cancellation is
 * rethrown untouched, so it never reaches the listener.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.LookupTransactionListener
import io.weldaria.terminalsdk.listeners.failures.LookupTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * The API service is fetched from the switcher on every invoke, so each lookup uses whatever
 * service it returns at that moment.
 */
internal class LookupUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    @Suppress("LongMethod")
    suspend fun invoke(
        lookupListener: LookupTransactionListener,
        rrn: String,
    ) {
        val op = "api_call"
        // Wall-clock start shared by both branches; a call that starts at 1000 and ends at 1350
        // reports duration_ms 350.
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op),
        )
        val result =
            try {
                // Both getApiService and the request run inside the IO context, so an exception
                // from either lands in the catch below.
                val res =
                    withContext(Dispatchers.IO) { serverSwitcher.getApiService().getTransactionLookup(rrn) }
                val duration = System.currentTimeMillis() - start
                CrashReportingHelper.addBreadcrumb(
                    category = "sdk.api",
                    message = "$op success",
                    type = "http",
                    data = mapOf("op" to op, "duration_ms" to duration),
                )
                ApiResponse.Success(res)
            } catch (e: Throwable) {
                // Rethrown before any reporting, so a cancelled coroutine produces no breadcrumbs,
                // captured exception or listener callback.
                if (e is CancellationException) throw e
                val duration = System.currentTimeMillis() - start
                val httpException = e as? HttpException
                val httpStatus = httpException?.code()
                val httpMessageSummary = httpException?.message()
                // runCatching makes a failed body read yield null instead of replacing the
                // original exception; non-HTTP errors also give null here.
                val httpBody =
                    runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
                // The body is capped at 2048 characters and only its length is reported, and the
                // breadcrumb message is capped at 512, while resolveError gets the full body.
                val bodyPreview = httpBody?.take(2048)
                if (LoggerEnabler.enableLogs) {
                    Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
                }
                val rawUrl = httpException?.response()?.raw()?.request?.url
                // Only host and encoded path are kept, so the scheme and query string never appear
                // in the breadcrumb.
                val endpointHint = rawUrl?.let { "${it.host}${it.encodedPath}" }
                // Gives, for example, "safeApiCall failed: HttpException url=host/path code=404";
                // for a non-HTTP error only the class name follows the prefix.
                val message = buildString {
                    append("safeApiCall failed: ").append(e.javaClass.simpleName)
                    endpointHint?.let { append(" url=").append(it) }
                    httpStatus?.let { append(" code=").append(it) }
                }
                CrashReportingHelper.addBreadcrumb("http", message, "ERROR")
                // 4xx responses are expected client errors and are only recorded as breadcrumbs.
                val reportAsException = httpException == null || httpException.code() !in 400..499
                CrashReportingHelper.addBreadcrumb(
                    category = "sdk.api",
                    message = "$op failure",
                    level = "error",
                    type = "http",
                    data =
                        buildMap {
                            put("op", op)
                            put("duration_ms", duration)
                            put("exception", e.javaClass.simpleName)
                            e.message?.let { put("exception_message", it.take(512)) }
                            httpStatus?.let { put("http_status", it) }
                            httpMessageSummary?.let { put("http_message", it) }
                        },
                )
                if (reportAsException) CrashReportingHelper.captureException(
                    e,
                    buildMap {
                        put("op", op)
                        put("duration_ms", duration)
                        put("exception_class", e.javaClass.name)
                        // The captured exception carries only the message length, not its text.
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessageSummary?.let { put("http_message", it) }
                        bodyPreview?.let { put("http_error_body_length", it.length) }
                    },
                )
                // The full error body, or null, goes to resolveError, and its result becomes the
                // requestException that both failure callbacks receive.
                ApiResponse.Error(e.resolveError(httpBody))
            }
        if (result is ApiResponse.Success) {
            // The lookup items reach the listener on the main thread, even though the request
            // itself ran on the IO dispatcher.
            runOnMainThread { lookupListener.onLookupTransactionSuccess(result.items) }
        } else if (result is ApiResponse.Error) {
            // Both callbacks run in one posted block, so the failure callback always comes before
            // onWeldariaException.
            runOnMainThread {
                lookupListener.onLookupTransactionFailure(
                    LookupTransactionFailure.GeneralFailure(
                        result.requestException.displayMessage
                    )
                )
                lookupListener.onWeldariaException(result.requestException)
            }
        }
    }
}
