/*
 * Turns network calls into an ApiResponse, either Success or Error, instead of letting them throw,
 * and records crash-reporting breadcrumbs on the way. The suspend variant runs the call on the IO
 * dispatcher and times it. On failure it takes the status, message and error body from a Retrofit
 * HttpException before reporting. The sync variant takes a Retrofit Response and treats a non-2xx
 * response or a missing body as an error. Both variants add breadcrumbs for 4xx failures but skip
 * captureException for them, and both map the error through resolveError.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

//Safe api call wrapper for performing api calls
suspend fun <T : Any> safeApiCall(
    op: String = "api_call",
    call: suspend () -> T,

    ): ApiResponse<T>
{

    // The duration is measured from here, so it includes the start breadcrumb and the dispatcher
    // switch as well as the call.
    val start = System.currentTimeMillis()


    CrashReportingHelper.addBreadcrumb(
        category = "sdk.api",
        message = "$op start",
        type = "http",
        data = mapOf("op" to op)
    )

    return try {

        val res = withContext(Dispatchers.IO) { call() }
        val dur = System.currentTimeMillis() - start

        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op success",
            type = "http",
            data = mapOf(
                "op" to op,
                "duration_ms" to dur,

            )
        )
        ApiResponse.Success(res)
    } catch (e: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of turning into an
        // ApiResponse.Error.
        if (e is CancellationException) throw e
        val dur = System.currentTimeMillis() - start
        val http = e as? HttpException
        val status = http?.code()
        val httpMsg = http?.message()
        // The error body is read once here and reused for both the preview and resolveError;
        // runCatching turns a failed read into null.
        val bodySnippet = runCatching { http?.response()?.errorBody()?.string() }.getOrNull()
        // The preview is capped at 2048 characters and only its length is reported; resolveError
        // still gets the full body.
        val bodyPreview = bodySnippet?.take(2048)
        if (LoggerEnabler.enableLogs) {

            Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, dur)
        }

        // Sanitized http breadcrumb/captureException
        val url = http?.response()?.raw()?.request?.url
        val sanitizedUrl = url?.let { "${it.host}${it.encodedPath}" }
        val httpMsg2 = buildString {
            append("safeApiCall failed: ")
            append(e::class.java.simpleName)
            if (sanitizedUrl != null) append(" url=").append(sanitizedUrl)
            if (http != null) append(" code=").append(http.code())
        }
        CrashReportingHelper.addBreadcrumb(
            category = "http",
            message = httpMsg2,
            level = "ERROR"
        )

        // Do not report 4xx API errors
        val is4xx = (status != null && status in 400..499)

        // Failure breadcrumb with extras
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op failure",
            level = "error",
            type = "http",
            data = buildMap {
                put("op", op)
                put("duration_ms", dur)
                put("exception", e::class.java.simpleName)
                // The breadcrumb keeps at most the first 512 characters of the exception message.
                e.message?.let { put("exception_message", it.take(512)) }
                status?.let { put("http_status", it) }
                httpMsg?.let { put("http_message", it) }
            }
        )

        // Capture with context
        if (!is4xx) {
            // A non-HTTP exception has a null status, so it counts as not 4xx and is captured: a
            // 404 is skipped, while a 500 or a connection failure is reported.
            CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", op)
                    put("duration_ms", dur)
                    put("exception_class", e::class.java.name)
                    // Only the lengths of the message and of the body preview go into the captured
                    // context, not their text.
                    e.message?.let { put("exception_message_length", it.length) }
                    status?.let { put("http_status", it) }
                    httpMsg?.let { put("http_message", it) }
                    bodyPreview?.let { put("http_error_body_length", it.length) }
                }
            )
        }

        ApiResponse.Error(resolveError(e, bodySnippet))

    }
}


 fun <T> safeApiCallSync(
    call: () -> Response<T>
): ApiResponse<T> {
    return try {
        val response = call()
        // A 2xx response whose body is null, e.g. 204, falls to the error branch.
        if (response.isSuccessful && response.body() != null) {
            ApiResponse.Success(response.body()!!)
        } else {
            // This HttpException is built and resolved directly, not thrown, so it adds no
            // breadcrumb and is never captured.
            ApiResponse.Error(resolveError(HttpException(response)))
        }
    } catch (e: Throwable) {
        val http = e as? HttpException
        val url = http?.response()?.raw()?.request?.url
        val sanitizedUrl = url?.let { "${it.host}${it.encodedPath}" }
        val msg = buildString {
            append("safeApiCallSync failed: ")
            append(e::class.java.simpleName)
            if (sanitizedUrl != null) append(" url=").append(sanitizedUrl)
            if (http != null) append(" code=").append(http.code())
        }
        CrashReportingHelper.addBreadcrumb(category = "http", message = msg, level = "ERROR")
        // The same 4xx rule applies: exceptions that are not HttpException always reach
        // captureException.
        val is4xx = (http?.code() != null && http.code() in 400..499)
        if (!is4xx) {
            CrashReportingHelper.captureException(e)
        }
        ApiResponse.Error(resolveError(e))
    }
}
