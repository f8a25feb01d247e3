/*
 * Fetches the websocket connection details from the transaction service and passes the outcome to
 * a listener through runOnMainThread. invoke records a start breadcrumb, then runs the request on
 * the IO dispatcher through the service the ServerSwitcher returns, and wraps the result in an
 * ApiResponse. On failure it logs, adds a summary breadcrumb and a detail breadcrumb, sends
 * non-4xx errors to crash reporting, and turns the exception into an error response with
 * resolveError. A final when block sends Success or Error to the matching listener callback.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.TerminalGetWebsocketConnectionDto
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetWebsocketConnectionListener
import io.weldaria.terminalsdk.listeners.failures.GetWebsocketConnectionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * The switcher is asked for its API service inside each invoke, so every request goes to whichever
 * service it returns at that moment.
 */
internal class GetWebsocketConnectionUseCase(
    private val bind: ServerSwitcher<TransactionServiceApi>,
) {
    /**
     * Must be called from a coroutine. Every failure except cancellation is caught and reported to
     * the listener.
     */
    suspend operator fun invoke(listener: GetWebsocketConnectionListener) {
        val op = "api_call"

        // Wall-clock start time. Both duration_ms values are measured from here; a request that
        // ends 350 ms later records duration_ms 350.
        val opStart = System.currentTimeMillis()
        // Burada ApiService functionlara gelmeden once ve sonra breadcrumb atıyo.Butunu kapsıyor.
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )

        // The value of the try/catch expression becomes rs, so both branches must end with an
        // ApiResponse.
        val rs: ApiResponse<TerminalGetWebsocketConnectionDto> = try {
            val result = withContext(Dispatchers.IO) { bind.getApiService().getWebsocketConnection() }
            val durationMs = System.currentTimeMillis() - opStart

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf(
                    "op" to op,
                    "duration_ms" to durationMs
                )
            )

            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation still propagates. Catching it
            // would turn a cancelled call into a failure callback and a crash report.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - opStart
            // Only an HttpException carries a status, message and body. For any other throwable
            // these values stay null, and their keys are left out of the maps below.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The body is read once and the same text is reused below. If reading it throws,
            // runCatching gives null instead of hiding the original error. resolveError receives
            // the full body, while reports get only the length of at most 2048 characters.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            val errorBodySnippet = errorBody?.take(2048)

            // Local logging is switched by the flag. Breadcrumbs and reports below are added
            // whether or not it is set.
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
            }

            // Host and path only, so query parameters are not reported
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            // Produces a line such as "safeApiCall failed: HttpException url=host/path code=503".
            // The url and code parts are added only for HTTP errors.
            val summary = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = summary,
                level = "ERROR"
            )

            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op failure",
                level = "error",
                type = "http",
                data = buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // Breadcrumb messages are cut to 512 characters; the captured exception below
                    // keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )

            if (reportException) {
                CrashReportingHelper.captureException(
                    e,
                    buildMap<String, Any> {
                        put("op", op)
                        put("duration_ms", durationMs)
                        // The fully qualified class name is used here, while the breadcrumb uses
                        // only the simple name.
                        put("exception_class", e.javaClass.name)
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        errorBodySnippet?.let { put("http_error_body_length", it.length) }
                    }
                )
            }

            // Errors not reported as exceptions still reach the listener, because this line runs
            // for every caught failure.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (rs) {
            is ApiResponse.Success -> runOnMainThread {
                // The success callback receives the response items as the API returned them.
                listener.onGetWebsocketConnectionSuccess(rs.items)
            }

            is ApiResponse.Error -> runOnMainThread {
                // The failure text joins the English error and the English solution with a comma,
                // for example "Request failed, Try again".
                listener.onGetWebsocketConnectionFailure(
                    GetWebsocketConnectionFailure.GeneralFailure(
                        "${rs.requestException.messageError.error.english}, ${rs.requestException.messageError.solution.english}"
                    )
                )
            }
        }
    }
}
