/*
 * Runs a routing lookup on the IO dispatcher against the API service that the ServerSwitcher hands
 * out. It returns ApiResponse.Success, or ApiResponse.Error for any failure other than
 * cancellation. Start, success and failure are each recorded as crash-reporting breadcrumbs, and
 * every duration is measured from one shared start timestamp. On failure, the HTTP status, message
 * and error body are pulled out only when the throwable is an HttpException. Logging happens only
 * when it is enabled, and the exception is captured unless the response is a 4xx.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.RoutingRequest
import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Performs a routing lookup through the transaction service, recording the
 * outcome as crash-reporting breadcrumbs and mapping failures to [ApiResponse.Error].
 */
class RoutingLookupUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    suspend operator fun invoke(
        request: RoutingRequest
    ): ApiResponse<RoutingResponse> {
        val op = "api_call"
        // The timestamp is taken before the start breadcrumb, so both reported durations include
        // the time spent recording it.
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched on every call, so each lookup uses whatever the switcher
                // returns at that moment.
                val api = serverSwitcher.getApiService()
                api.routingLookup(request)
            }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            return ApiResponse.Success(result)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of turning
            // into an Error result. This catch must stay ahead of the Throwable catch.
            throw e
        } catch (e: Throwable) {
            val duration = System.currentTimeMillis() - start
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The body is read once and the same string is reused below. A failure while reading
            // it, or a non-HTTP exception, leaves it null.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length goes to the crash report gets the 2048-character cut;
            // resolveError receives the full body.
            val truncatedBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // host + path of the failed request, when the response carries it
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // client errors (4xx) are not reported as exceptions here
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
                    // The breadcrumb keeps at most 512 characters of the message, while the
                    // captured exception below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                }
            )
            // The failure breadcrumb above is always recorded, but only non-4xx failures reach
            // captureException.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                    if (truncatedBody != null) put("http_error_body_length", truncatedBody.length)
                }
            )
            // resolveError receives the original throwable and the untruncated body, which is null
            // for non-HTTP failures.
            return ApiResponse.Error(resolveError(e, errorBody))
        }
    }
}
