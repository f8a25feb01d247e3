/*
 * Runs one batch capture call against the API service supplied by serverSwitcher and hands the
 * result to a listener on the main thread. The network call runs on the IO dispatcher and its
 * result is wrapped in ApiResponse. Success and failure each add a crash-reporting breadcrumb that
 * includes the elapsed time. On failure the code can also log the error, adds an HTTP breadcrumb,
 * captures the exception unless the status is 4xx, and turns the error into a message for the
 * listener. Cancellation is rethrown, so a cancelled call reaches neither listener callback.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.BatchCaptureResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.BatchCaptureListener
import io.weldaria.terminalsdk.listeners.failures.BatchCaptureFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class BatchCaptureUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    suspend operator fun invoke(batchCaptureListener: BatchCaptureListener) {
        val op = "api_call"
        // The same start time gives the duration_ms value in both the success and the failure
        // branch.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message  = "$op start",
            type     = "http",
            data     = mapOf("op" to op),
        )
        val response: ApiResponse<BatchCaptureResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched inside the IO context on each invocation, so any
                // exception from getApiService is handled by the same failure branch as one from
                // the request itself.
                val apiService = serverSwitcher.getApiService()
                apiService.batchCapture()
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message  = "$op success",
                type     = "http",
                data     = mapOf("op" to op, "duration_ms" to durationMs),
            )
            ApiResponse.Success(result)
        } catch (e: CancellationException) {
            // This rethrow keeps coroutine cancellation working. Without it, the Throwable catch
            // below would report a cancelled job as an API failure and call onBatchCaptureFailure.
            throw e
        } catch (e: Throwable) {
            val durationMs = System.currentTimeMillis() - startTime
            // A failure that is not an HttpException, such as an I/O error, leaves httpCode,
            // httpMessage, urlPath and errorBody null, so those fields are left out of every
            // report.
            val httpException = e as? HttpException
            val httpCode    = httpException?.code()
            val httpMessage = httpException?.message()
            // Read errorBody once: the full text goes to resolveError(), a trimmed copy's length is
            // attached to the captured exception.
            val errorBody = try {
                (e as? HttpException)?.response()?.errorBody()?.string()
            } catch (_: Throwable) {
                // If reading the error body throws, the failure is still reported, just without a
                // body.
                null
            }
            // This copy only feeds http_error_body_length, so the reported length tops out at
            // 2048. For example, a 5000-character body is reported as 2048.
            val httpErrorBody = errorBody?.take(2_048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
            }

            // URL host and path from the raw request, when available.
            val urlPath =
                httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }

            // For a 503 this builds a message like "safeApiCall failed: HttpException
            // url=host/path code=503". For a non-HTTP failure it gives only the class name.
            val breadcrumbMessage = buildString {
                append("safeApiCall failed: ")
                append(e::class.java.simpleName)
                if (urlPath != null) append(" url=").append(urlPath)
                if (httpCode != null) append(" code=").append(httpCode)
            }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = breadcrumbMessage,
                level = "ERROR",
            )

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message  = "$op failure",
                level    = "error",
                type     = "http",
                data     = buildMap<String, Any?> {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception", e::class.java.simpleName)
                    e.message?.let {
                        // The breadcrumb keeps at most 512 characters of the message, while the
                        // captured exception keeps only its length.
                        put("exception_message", it.take(512))
                    }
                    httpCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            // Report every failure except 4xx responses.
            if (httpCode == null || httpCode !in 400..499) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any?> {
                    // For example, a 404 skips this capture but still gets both breadcrumbs, while
                    // a 503 or a failure without an HTTP code is captured.
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception_class", e::class.java.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    httpErrorBody?.let { put("http_error_body_length", it.length) }
                },
            )
            // resolveError gets the full untrimmed body, not the 2048-character copy.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
           is ApiResponse.Success ->  runOnMainThread {
                batchCaptureListener.onBatchCaptureCompleted(
                    response.items
                )
            }
            is ApiResponse.Error ->  runOnMainThread {
                // The failure text joins the resolved error's English message and its English
                // solution with ", ".
                batchCaptureListener.onBatchCaptureFailure(
                    BatchCaptureFailure.GeneralFailure(
                        "" + response.requestException.messageError.error.english + ", "
                                + response.requestException.messageError.solution.english
                    )
                )
            }
        }
    }
}
