/*
 * Requests a QR code from the transaction service for a given payload and reports the outcome to a
 * listener on the main thread. The one suspending invoke runs the network call on the IO
 * dispatcher and wraps it in ApiResponse.Success or ApiResponse.Error. Along the way it records
 * start, success and failure breadcrumbs with timing through CrashReportingHelper. On failure it
 * collects the HTTP status, message and error body, captures an exception report unless the error
 * is an HTTP 4xx, and maps the throwable through resolveError. The result then goes to the
 * listener: a success fills in missing ids from the payload, and an error triggers two callbacks
 * in a fixed order.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.TerminalSDKQRCode
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GenerateQrCodeListener
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * The API instance is not cached here; it is fetched from serverSwitcher inside every invoke.
 */
class GenerateQrCodeUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    suspend operator fun invoke(
        qrCodePayload: TerminalSDKQRCode,
        generateQrCodeListener: GenerateQrCodeListener
    ) {
        val op = "api_call"
        // Taken before the switch to the IO dispatcher, so duration_ms covers the dispatcher hop
        // as well as the request.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        val response: ApiResponse<GeneratedQRCode> = try {
            val result = withContext(Dispatchers.IO) {
                // Called inside the IO context, so any work getApiService does also stays off the
                // caller's thread.
                val server = serverSwitcher.getApiService()
                server.generateQrCode(qrCodePayload)
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation intact; catching it would turn a cancelled
            // scope into an Error result and a failure callback.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The body can be read only once, so this single string is reused for the length
            // metric and for resolveError. runCatching turns a failed read into null instead of a
            // second exception.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // The 2048-character cap applies only to the copy whose length goes to the crash
            // report; resolveError still gets the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // Only the host and encoded path are kept, so the query string never reaches the
            // breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message; the exception
                    // report below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // Only lengths are sent for the message and the error body, while status and HTTP
            // message go as they are.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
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

        when (response) {
            is ApiResponse.Success -> {
                // Ids returned by the server win; an id that comes back null falls back to the
                // value sent in qrCodePayload.
                val code = response.items.copy(
                    transactionId = response.items.transactionId ?: qrCodePayload.transactionId,
                    intentId = response.items.intentId ?: qrCodePayload.intentId
                )
                if (LoggerEnabler.enableLogs) Timber.d("generateQrCode success for intentId=${qrCodePayload.intentId}")
                runOnMainThread { generateQrCodeListener.onGenerateQrCodeSuccess(code) }
            }

            is ApiResponse.Error -> {
                if (LoggerEnabler.enableLogs) Timber.d("generateQrCode error: ${response.requestException.message}")
                // Both callbacks run in one main-thread block: the general failure first, then
                // onWeldariaException with the same resolved exception.
                runOnMainThread {
                    generateQrCodeListener.onGenerateQrCodeFailure(
                        GenerateQrCodeFailure.GeneralFailure(
                            response.requestException.displayMessage
                        )
                    )
                    generateQrCodeListener.onWeldariaException(response.requestException)
                }
            }
        }
    }
}
