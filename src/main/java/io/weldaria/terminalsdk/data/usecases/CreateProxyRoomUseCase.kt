/*
 * Requests a new proxy room from the API service supplied by the server switcher and reports the
 * outcome to a listener on the main dispatcher. The network call runs on the IO dispatcher, and
 * its result is folded into ApiResponse.Success or ApiResponse.Error. Crash-reporting breadcrumbs
 * record the start, success and failure, each with elapsed time. A failure is also captured as an
 * exception and converted with resolveError before the listener is told.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.CreateProxyRoomListener
import io.weldaria.terminalsdk.listeners.failures.CreateProxyRoomFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class CreateProxyRoomUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    /**
     * Elapsed time is measured from startTime. For example, a start at 1000 ms and a failure at
     * 1250 ms record duration_ms as 250.
     */
    suspend operator fun invoke(listener: CreateProxyRoomListener) {
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api", "api_call start",
            type = "http", data = mapOf("op" to "api_call")
        )
        // getApiService() runs inside the caught block, so an error while choosing the server is
        // handled like a failed request. A CancellationException is rethrown in onFailure, so a
        // cancelled coroutine is not reported as an API error.
        val res = runCatching {
            withContext(Dispatchers.IO) { serverSwitcher.getApiService().createProxyRoom() }
        }.fold(onSuccess = {
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "api_call success",
                type = "http", data = mapOf(
                    "op" to "api_call", "duration_ms" to durationMs
                )
            )
            ApiResponse.Success(it)
        }, onFailure = {
            if (it is CancellationException) throw it
            val durationMs = System.currentTimeMillis() - startTime
            val httpEx = it as? HttpException
            val httpStatus = httpEx?.code()
            val httpMessage = httpEx?.message()
            // The error body can only be read once; the full text goes to resolveError, the length of a truncated copy to the report
            val errorBody: String? = runCatching {
                (it as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            val httpErrorBody: String? = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                // The throwable is passed to the logger, so its stack trace is logged too, but
                // only when enableLogs is set.
                Timber.tag("safeApiCall").w(it, "API call failed: %s (%dms)", "api_call", durationMs)
            }
            val url = httpEx?.response()?.raw()?.request?.url?.let { u -> "${u.host}${u.encodedPath}" }
            val origin = buildString {
                append("safeApiCall failed: ")
                append(it.javaClass.simpleName)
                // The URL holds only the host and the encoded path, so query strings stay out of
                // the breadcrumb. An HTTP 404 gives "safeApiCall failed: HttpException
                // url=host/path code=404".
                if (url != null) append(" url=").append(url)
                if (httpEx != null) append(" code=").append(httpEx.code())
            }
            CrashReportingHelper.addBreadcrumb(
                "http", origin, "ERROR"
            )
            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "api_call failure",
                "error", "http",
                mutableMapOf<String, Any>().apply {
                    put("op", "api_call"); put("duration_ms", durationMs); put("exception", it.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message; the capture
                    // below keeps only its length.
                    it.message?.let { m -> put("exception_message", m.take(512)) }
                    httpStatus?.let { s -> put("http_status", s) }; httpMessage?.let { m -> put("http_message", m) }
                })
            CrashReportingHelper.captureException(it, mutableMapOf<String, Any>().apply {
                // The captured event keeps the full class name but only the lengths of the message
                // and of the truncated body. A 5000-character body is reported with length 2048.
                put("op", "api_call"); put("duration_ms", durationMs); put("exception_class", it.javaClass.name)
                it.message?.let { m -> put("exception_message_length", m.length) }; httpStatus?.let { s -> put("http_status", s) }
                httpMessage?.let { m -> put("http_message", m) }; httpErrorBody?.let { b -> put("http_error_body_length", b.length) }
            })
            ApiResponse.Error(resolveError(it, errorBody))
        })

        when (res) {
            is ApiResponse.Success -> withContext(Dispatchers.Main.immediate) {
                listener.onCreateProxyRoomSuccess(res.items)
            }

            is ApiResponse.Error -> withContext(Dispatchers.Main.immediate) {
                listener.onCreateProxyRoomFailure(
                    CreateProxyRoomFailure.GeneralFailure(res.requestException.displayMessage)
                )
                // The listener gets the failure callback first, then the same exception through
                // this call.
                listener.onWeldariaException(res.requestException)
            }
        }
    }
}
