/*
 * Sends an email login to the server to request a one-time code, then reports the result to a
 * listener. The request runs on the IO dispatcher through the service that serverSwitcher returns.
 * Its outcome becomes an ApiResponse: a Success that wraps the reply, or an Error built by
 * resolveError. Breadcrumbs mark the start, success and failure with elapsed milliseconds, and
 * failures other than 4xx responses are also captured as exceptions. The listener is then called
 * on the main dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.SendOTPEmailListener
import io.weldaria.terminalsdk.listeners.failures.OTPEmailFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class SendOTPEmailUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
) {
    /**
     * Must be called from a coroutine, and returns only after the listener callbacks have run.
     */
    suspend operator fun invoke(
        emailLogin: EmailLogin,
        listener: SendOTPEmailListener,
    ) {
        val operationName = "api_call"
        // Wall-clock start time that both branches subtract from, so a reply arriving 350 ms later
        // records duration_ms as 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operationName start",
            type = "http",
            data = mapOf("op" to operationName),
        )
        val response: ApiResponse<OtpResponse> =
            try {
                val result =
                    withContext(Dispatchers.IO) {
                        serverSwitcher
                            .getApiService()
                            .emailSendOTP(emailLogin)
                    }
                val duration = System.currentTimeMillis() - startTime
                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$operationName success",
                    type = "http",
                    data = mapOf("op" to operationName, "duration_ms" to duration),
                )
                ApiResponse.Success(result)
            } catch (e: Throwable) {
                // Rethrowing cancellation lets a cancelled scope end the call with no failure
                // breadcrumbs, no report and no listener callback, instead of turning it into an
                // ApiResponse.Error.
                if (e is CancellationException) throw e
                val duration = System.currentTimeMillis() - startTime
                val httpCode = (e as? HttpException)?.code()
                val httpMessage = (e as? HttpException)?.message()
                // Reading the error body consumes it, so it is read once here and reused below.
                // runCatching turns a failed read into null rather than a second exception inside
                // the handler.
                val errorBody =
                    runCatching {
                        (e as? HttpException)?.response()?.errorBody()?.string()
                    }.getOrNull()
                // Only the copy whose length goes to the crash report gets the 2048-character cut;
                // resolveError still receives the full body.
                val truncatedBody = errorBody?.take(2048)
                if (LoggerEnabler.enableLogs) {
                    // The warning carries the throwable's stack trace and is written only when
                    // LoggerEnabler allows logs.
                    Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operationName, duration)
                }
                val httpException = e as? HttpException
                val url =
                    httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
                val breadcrumbMessage =
                    StringBuilder("safeApiCall failed: ").apply {
                        append(e.javaClass.simpleName)
                        if (url != null) {
                            append(" url=").append(url)
                        }
                        if (httpException != null) {
                            append(" code=").append(httpException.code())
                        }
                    }.toString()
                CrashReportingHelper.addBreadcrumb("http", breadcrumbMessage, "ERROR")
                // 4xx responses are client errors and are not reported as crashes
                val reportable = httpException == null || httpException.code() !in 400..499
                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$operationName failure",
                    "error",
                    "http",
                    buildMap<String, Any> {
                        put("op", operationName)
                        put("duration_ms", duration)
                        put("exception", e.javaClass.simpleName)
                        // The breadcrumb caps the message at 512 characters, while the captured
                        // exception below keeps only its length.
                        e.message?.let { put("exception_message", it.take(512)) }
                        httpCode?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                    },
                )
                // For example, a 404 gives reportable as false and leaves only breadcrumbs. A 500,
                // or a non-HTTP failure such as an IOException, is captured.
                if (reportable) CrashReportingHelper.captureException(
                    e,
                    buildMap<String, Any> {
                        put("op", operationName)
                        put("duration_ms", duration)
                        put("exception_class", e.javaClass.name)
                        e.message?.let { put("exception_message_length", it.length) }
                        httpCode?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedBody?.let { put("http_error_body_length", it.length) }
                    },
                )
                // resolveError gets the throwable and the full body, and builds the request
                // exception that the failure callbacks receive.
                ApiResponse.Error(resolveError(e, errorBody))
            }
        when (response) {
            is ApiResponse.Success<OtpResponse> -> {
                // Main.immediate runs the callback without a re-dispatch when the caller is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onSendOTPEmailSuccess(response.items)
                }
            }

            is ApiResponse.Error -> {
                // Both failure callbacks run in one main-thread block, so onSendOTPEmailFailure
                // always comes before onWeldariaException.
                withContext(Dispatchers.Main.immediate) {
                    // Every error, whatever its HTTP status or exception type, is reported as
                    // AuthenticationFailure carrying only the display message. The full exception
                    // goes to the next callback.
                    listener.onSendOTPEmailFailure(
                        OTPEmailFailure.AuthenticationFailure(response.requestException.displayMessage),
                    )
                    listener.onWeldariaException(response.requestException)
                }
            }
        }
    }
}
