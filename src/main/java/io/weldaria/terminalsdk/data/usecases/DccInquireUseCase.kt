/*
 * Sends a DCC inquiry for a reader envelope and transaction id through the transaction service
 * that the server switcher currently supplies, then reports the result to a listener. Success and
 * failure both leave crash-reporting breadcrumbs with timing, and failures other than 4xx
 * responses are also captured as exceptions. The try expression turns the outcome into an
 * ApiResponse: resolveError builds the Error case. A single when over that value then picks which
 * listener method runs.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.DccInquireRequest
import io.weldaria.terminalsdk.data.dto.DccInquireResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.DccInquireListener
import io.weldaria.terminalsdk.listeners.failures.DccInquireFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds only the server switcher, and getApiService is asked again on every call, so each
 * invocation uses whatever service it returns at that moment.
 */
class DccInquireUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    /**
     * Any failure of the request other than cancellation is caught, so each such call ends in
     * exactly one listener callback. Cancellation is rethrown to the caller.
     */
    suspend operator fun invoke(
        envelope: ReaderEnvelope,
        transactionId: String,
        dccInquireListener: DccInquireListener
    ) {
        val request = DccInquireRequest(
            envelope = envelope,
            transactionId = transactionId
        )

        val op = "api_call"
        // This is the wall-clock start time, and each duration_ms below is the current time minus
        // this value; a start of 1000 and an end of 1250 gives 250.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )

        // The try expression itself yields the response, so the listener is called only after all
        // breadcrumbs and reporting for this call are done.
        val response: ApiResponse<DccInquireResponse> = try {
            // The API service is resolved and called off the main thread
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().dccInquire(request)
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working, because catching it here would turn
            // a cancelled scope into a failure callback.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            // These stay null for errors that are not HTTP responses, such as I/O failures, and
            // the map builders below then leave out the matching keys.
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // runCatching makes any failure while reading the error body yield null instead of
            // throwing a second exception inside the handler.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length goes to the crash report gets the 2048-character cut.
            // resolveError receives the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            val httpException = e as? HttpException
            // Only the host and the encoded path are kept, so no query string reaches the
            // breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
            // An HTTP 503 on host h and path /p gives "safeApiCall failed: HttpException url=h/p
            // code=503".
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb caps the message at 512 characters, while the captured
                    // exception below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // Client errors (4xx) are not reported as exceptions here
            if (httpException == null || httpException.code() !in 400..499) {
                CrashReportingHelper.captureException(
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
            }
            // resolveError gets the full body read above, which is null when the exception is not
            // an HttpException or when reading the body failed.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
            is ApiResponse.Success -> {
                runOnMainThread {
                    dccInquireListener.onDccInquireCompleted(response.items)
                }
            }

            is ApiResponse.Error -> {
                runOnMainThread {
                    // The failure carries the resolved exception's displayMessage as its text,
                    // together with the exception itself.
                    dccInquireListener.onDccInquireFailure(
                        DccInquireFailure.Failure(
                            response.requestException.displayMessage,
                            response.requestException
                        )
                    )
                }
            }
        }
    }
}
