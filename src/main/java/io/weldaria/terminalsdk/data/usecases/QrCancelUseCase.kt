/*
 * Sends a QR cancel request for an intent or transaction to the transaction service, using the API
 * that the ServerSwitcher provides, and reports each outcome to crash reporting. Both public entry
 * points go through the private execute. It runs the call on the IO dispatcher, records start,
 * success and failure breadcrumbs with elapsed milliseconds, and turns every failure except
 * cancellation into ApiResponse.Error. The operator invoke only logs the outcome and swallows
 * failures, while invokeOrThrow rethrows them; both discard the response body.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.QrCancelRequest
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import retrofit2.HttpException
import timber.log.Timber

class QrCancelUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {

    /**
     * Fire-and-forget form: it returns normally whether the call succeeded or failed, so a caller
     * cannot tell the two apart.
     */
    suspend operator fun invoke(
        intentId: String?,
        transactionId: String? = null,
    ) {
        // Both ids may be null; they go into the request unchanged, with no check that at least
        // one is set.
        val response = execute(intentId = intentId, transactionId = transactionId)

        when (response) {
            is ApiResponse.Success -> {
                if (LoggerEnabler.enableLogs) Timber.d(
                    "qrCancel success for intentId=$intentId transactionId=$transactionId",
                )
            }

            is ApiResponse.Error -> {
                // Failure is only logged, and only when logging is enabled; nothing is rethrown.
                if (LoggerEnabler.enableLogs) Timber.d(
                    "qrCancel error (ignored) for intentId=$intentId transactionId=$transactionId: ${response.requestException.message}",
                )
            }
        }
    }

    /** Variant that throws on failure. */
    suspend fun invokeOrThrow(
        intentId: String?,
        transactionId: String? = null,
    ) {
        // Success maps to Unit, so the returned JSON is dropped here too; the thrown exception is
        // the one stored in the Error, built by resolveError, not the raw throwable.
        when (val response = execute(intentId = intentId, transactionId = transactionId)) {
            is ApiResponse.Success -> Unit
            is ApiResponse.Error -> throw response.requestException
        }
    }

    private suspend fun execute(
        intentId: String?,
        transactionId: String?,
    ): ApiResponse<JsonElement> {
        val start = System.currentTimeMillis()
        // A fixed label shared by every breadcrumb and the captured exception, so the entries of
        // one call can be grouped together.
        val op = "api_call"
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op),
        )
        // Every exception but cancellation, including non-HTTP ones, is turned into ApiResponse.Error here instead
        // of escaping.
        return try {
            // Request construction and the service call run on the IO dispatcher, and execute
            // resumes on the caller's context once the result is returned.
            val data = withContext(Dispatchers.IO) {
                val request = QrCancelRequest(intentId = intentId, transactionId = transactionId)
                serverSwitcher.getApiService().qrCancel(request)
            }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration),
            )
            ApiResponse.Success(data)
        } catch (throwable: Throwable) {
            // Rethrowing keeps coroutine cancellation working; if it were caught here, a cancelled
            // caller would get ApiResponse.Error and carry on.
            if (throwable is CancellationException) throw throwable
            val duration = System.currentTimeMillis() - start
            // For a non-HTTP failure this cast yields null, so code, message, error body and URL
            // all stay null and their entries are left out below.
            val httpException = throwable as? HttpException
            val code = httpException?.code()
            val message = httpException?.message()
            // Reading the error body can itself fail, so failure yields null. The full body goes
            // to resolveError, and only the length of the first 2048 chars goes into the report.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            val errorBodyTrimmed = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(throwable, "API call failed: %s (%dms)", op, duration)
            }

            // Only host and encoded path are kept, so the scheme and query string never reach the
            // report.
            val failureUrl = httpException?.response()?.raw()?.request?.let {
                "${it.url.host}${it.url.encodedPath}"
            }
            // For example, an HTTP 404 yields "safeApiCall failed: HttpException url=<host><path>
            // code=404", while an IOException yields just "safeApiCall failed: IOException".
            val failureMessage = buildString {
                append("safeApiCall failed: ")
                append(throwable.javaClass.simpleName)
                if (failureUrl != null) append(" url=$failureUrl")
                if (code != null) append(" code=$code")
            }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = failureMessage,
                level = "ERROR",
            )
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op failure",
                level = "error",
                type = "http",
                data = buildMap {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", throwable.javaClass.simpleName)
                    // The breadcrumb caps the message at 512 chars, while the captured exception
                    // below keeps only its length.
                    throwable.message?.let { put("exception_message", it.take(512)) }
                    if (code != null) put("http_status", code)
                    if (message != null) put("http_message", message)
                },
            )
            CrashReportingHelper.captureException(
                throwable,
                buildMap {
                    put("op", op)
                    put("duration_ms", duration)
                    // Uses the fully qualified class name, unlike the simple name used in the
                    // breadcrumbs.
                    put("exception_class", throwable.javaClass.name)
                    throwable.message?.let { put("exception_message_length", it.length) }
                    if (code != null) put("http_status", code)
                    if (message != null) put("http_message", message)
                    if (errorBodyTrimmed != null) put("http_error_body_length", errorBodyTrimmed.length)
                },
            )
            ApiResponse.Error(throwable.resolveError(errorBody))
        }
    }
}
