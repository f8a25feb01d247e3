/*
 * Runs one reconcile request against the transaction service and hands the result to a
 * ReconcileListener through runOnMainThread. The request runs on the IO dispatcher against
 * whatever api service the ServerSwitcher returns. Start, success and failure each leave a
 * crash-reporting breadcrumb with elapsed milliseconds. Any failure other than cancellation is
 * turned into ApiResponse.Error through resolveError, so a single when statement delivers both
 * outcomes to the listener.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import timber.log.Timber

/**
 * The api service is fetched from the switcher on every invocation, not once at construction, so a
 * server switch between calls is picked up on the next call.
 */
class ReconcileUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    /**
     * Failures of the request are reported to the listener instead of being thrown; a
     * CancellationException is rethrown unchanged.
     */
    suspend operator fun invoke(
        reconcileListener: ReconcileListener,
    ) {
        val operation = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )

        val response: ApiResponse<ReconciliationReceiptsResponse> = try {
            val result = withContext(Dispatchers.IO) {
                val api = serverSwitcher.getApiService()
                api.reconcile()
            }
            // Duration covers both the switcher lookup and the call; for example, a start at 1000
            // and a return at 1250 give 250 ms.
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing keeps the coroutine's cancellation intact, and the listener gets no
            // failure callback for a cancelled job.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can throw, so runCatching turns a failed read into null, and
            // resolveError then receives null.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length is sent to crash reporting is capped at 2048 characters.
            // resolveError still receives the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
            }

            // Only host and path are reported, never the query string
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")

            // Client errors (4xx) are expected and not captured here
            val reportException = httpException == null || httpException.code() !in 400..499

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message, while the
                    // captured event below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The failure breadcrumb above is still recorded for 4xx responses; only this capture
            // is skipped for them.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError receives the full errorBody, not the truncated copy.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
            is ApiResponse.Success -> {
                // The listener callback runs through runOnMainThread rather than on the IO
                // dispatcher used for the request.
                runOnMainThread {
                    reconcileListener.onReconcileCompleted(response.items)
                }
            }
            is ApiResponse.Error -> {
                runOnMainThread {
                    reconcileListener.onReconcileFailure(
                        ReconcileFailure.GeneralFailure(
                            response.requestException.displayMessage
                        )
                    )
                    // Inside one runOnMainThread block the listener first gets the general failure
                    // carrying the display message, then the exception itself.
                    reconcileListener.onWeldariaException(response.requestException)
                }
            }
        }
    }

}
