/*
 * Fetches the status of a QR payment intent and reports it to a QrStatusListener on the main
 * thread. invoke calls qrStatus with a QrStatusRequest on the service that the ServerSwitcher
 * returns, running it on the IO dispatcher, and wraps the outcome in an ApiResponse. Along the way
 * it records start, success or failure breadcrumbs with elapsed time, and on failure it may also
 * capture the exception for crash reporting. The ApiResponse then decides which listener callbacks
 * run.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusRequest
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.QrStatusListener
import io.weldaria.terminalsdk.listeners.failures.QrStatusFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * The service is fetched from the switcher on every invocation rather than kept in a field.
 */
internal class QrStatusUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Must be called from a coroutine: only the network call moves to Dispatchers.IO, and every
     * listener callback is posted through runOnMainThread.
     */
    suspend operator fun invoke(
        intentId: String,
        qrStatusListener: QrStatusListener
    ) {
        val operationName = "api_call"
        // Wall-clock start for duration_ms; a call started at 1000 that fails at 1350 reports 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operationName start",
            type = "http",
            data = mapOf("op" to operationName)
        )
        val response: ApiResponse<QrStatusEnvelope> = try {
            val items = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().qrStatus(QrStatusRequest(intentId = intentId))
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operationName success",
                type = "http",
                data = mapOf("op" to operationName, "duration_ms" to durationMs)
            )
            ApiResponse.Success(items)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation propagating, so a cancelled call neither
            // becomes an ApiResponse.Error nor fires listener callbacks.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, and runCatching turns that into null so
            // failure handling still completes; for non-HTTP failures the chain is already null.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the crash report gets the length of the copy capped at 2048 characters;
            // resolveError receives the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operationName, durationMs)
            }

            // Keeps only host and encoded path, so any query string stays out of the breadcrumb.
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
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // HTTP 4xx responses are not captured as exceptions
            val shouldCapture = httpException?.code()?.let { it < 400 || it >= 500 } ?: true

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operationName failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", operationName)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // Capped at 512 characters in the breadcrumb, while the captured exception
                    // below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The breadcrumb above is recorded for every failure, but only failures that pass
            // shouldCapture are also sent as captured exceptions.
            if (shouldCapture) {
                CrashReportingHelper.captureException(
                    e,
                    buildMap<String, Any> {
                        put("op", operationName)
                        put("duration_ms", durationMs)
                        put("exception_class", e.javaClass.name)
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                    }
                )
            }
            // The resolved request exception is what the Error branch below hands to the listener,
            // both for its display message and as the exception itself.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        when (response) {
            is ApiResponse.Success -> {
                // A successful HTTP call can still carry no result; that case is reported as a
                // GeneralFailure, and the return keeps onQrStatusSuccess from also running.
                val result = response.items.result
                if (result == null) {
                    runOnMainThread {
                        qrStatusListener.onQrStatusFailure(
                            QrStatusFailure.GeneralFailure(
                                "qr-status response missing result"
                            )
                        )
                    }
                    return
                }
                runOnMainThread {
                    qrStatusListener.onQrStatusSuccess(result)
                }
            }
            is ApiResponse.Error -> {
                if (LoggerEnabler.enableLogs) {
                    // The message is interpolated directly into the log text rather than passed as
                    // a format argument.
                    Timber.d("qrStatus error: ${response.requestException.message}")
                }
                // Both callbacks run in one main-thread block, with onQrStatusFailure always
                // before onWeldariaException.
                runOnMainThread {
                    qrStatusListener.onQrStatusFailure(
                        QrStatusFailure.GeneralFailure(response.requestException.displayMessage)
                    )
                    qrStatusListener.onWeldariaException(response.requestException)
                }
            }
        }
    }
}
