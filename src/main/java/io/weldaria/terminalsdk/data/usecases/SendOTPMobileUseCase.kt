/*
 * Sends a mobile OTP request and reports the outcome to a SendOTPMobileListener. The request runs
 * on the IO dispatcher, using the API service that ServerSwitcher returns at call time.
 * Breadcrumbs for start, success and failure, each with elapsed milliseconds, go to
 * CrashReportingHelper. Any other failure is captured as an exception and turned into
 * ApiResponse.Error through resolveError. The result then reaches the listener on the main
 * dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import android.content.Context
import io.weldaria.terminalsdk.data.dto.MobileLogin
import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.SendOTPMobileListener
import io.weldaria.terminalsdk.listeners.failures.OTPMobileFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class SendOTPMobileUseCase(private val serverSwitcher: ServerSwitcher<PosServiceApi>,
                           private val context: Context) {
    /**
     * This must be called from a coroutine. The listener callbacks always run on
     * Dispatchers.Main.immediate, whatever dispatcher the caller uses.
     */
    suspend operator fun invoke(
        mobileLogin: MobileLogin,
        sendOTPMobileListener: SendOTPMobileListener
    ) {
        val apiCallName = "api_call"
        // Both success and failure durations are measured from this timestamp. For example, a
        // start at 1000 and a failure at 1350 gives a duration_ms of 350.
        val apiCallStart = System.currentTimeMillis()

        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$apiCallName start",
            type = "http",
            data = mapOf("op" to apiCallName),
        )
        val result: ApiResponse<OtpResponse> = try {
            // The network call is moved to IO so the caller's thread is not blocked while waiting
            // for the server.
            val items = withContext(Dispatchers.IO) {
                // The service is fetched on every invocation, so a server switch made between
                // calls applies to the next request.
                val destnations = serverSwitcher.getApiService()

                destnations.mobileSendOTP(mobileLogin)
            }
            val duration = System.currentTimeMillis() - apiCallStart
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$apiCallName success",
                type = "http",
                data = mapOf("op" to apiCallName, "duration_ms" to duration),
            )
            ApiResponse.Success(items)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine stays cancelled instead of
            // reaching the listener as a failure.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - apiCallStart
            // For non-HTTP failures such as connection errors, httpStatus, httpMessage and
            // errorBody stay null. Their keys are then left out of both maps below.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body is wrapped so that a read failure yields null rather than
            // replacing the original exception e.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length is attached to the crash report is capped at 2048 chars.
            // resolveError gets the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", apiCallName, duration)
            }

            // Only the host and encoded path are kept, so query parameters are never written into
            // the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            // For an HTTP 500, this produces a message like "safeApiCall failed: HttpException
            // url=host/path code=500". For a non-HTTP failure it has only the class name.
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$apiCallName failure",
                "error",
                "http",
                buildMap {
                    put("op", apiCallName)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb caps the message at 512 chars. The captured report below keeps
                    // only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // This capture runs for every failure, including 4xx, and attaches the HTTP status and
            // the truncated error body's length.
            CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", apiCallName)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }
        when (result) {
            is ApiResponse.Success -> {
                // Main.immediate runs the callback right away if the code is already on the main
                // thread, with no extra dispatch.
                withContext(Dispatchers.Main.immediate) {
                    sendOTPMobileListener.onSendOTPMobileSuccess(result.items)
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    if (LoggerEnabler.enableLogs) {
                        Timber.d("Error in sendOTP: ${result.requestException.message}")
                        Timber.d("Error in sendOTP: ${result.requestException.messageError}")
                        Timber.d("Error in sendOTP: ${result.requestException.localizedMessage}")
                    }
                    // Every error, whatever its cause or HTTP status, is reported as
                    // AuthenticationFailure. The raw exception is then passed to
                    // onWeldariaException.
                    sendOTPMobileListener.onSendOTPMobileFailure(
                        OTPMobileFailure.AuthenticationFailure(
                            result.requestException.displayMessage
                        )
                    )
                    // This runs after onSendOTPMobileFailure, so listeners receive the failure
                    // first and the raw exception second.
                    sendOTPMobileListener.onWeldariaException(result.requestException)
                }
            }
        }
    }
}
