/*
 * Reverses a transaction through whichever API service the server switcher returns, then reports
 * the outcome to a listener on the main thread. The network call runs on the IO dispatcher, and
 * its result or failure is folded into an ApiResponse. Crash-reporting breadcrumbs record the
 * start, success or failure of the call with its elapsed time. A failure is turned into a request
 * exception by resolveError and delivered to the listener through two callbacks. Cancellation is
 * rethrown, so the listener hears nothing in that case.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ID2
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class ReverseTransactionUseCase(

    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>

) {

    suspend operator fun invoke(

        intentId: String,

        transactionID: String,

        reverseTransactionListener: ReverseTransactionListener

    ) {

        // Labels the success and failure breadcrumbs and the captured exception data. The start
        // breadcrumb uses its own literal, so renaming this value leaves that breadcrumb
        // unchanged.
        val operation = "api_call"

        // Elapsed time is measured from before the start breadcrumb. For example, a start at 1000
        // ms and an end at 1350 ms gives duration_ms 350.
        val startTime = System.currentTimeMillis()

        CrashReportingHelper.addBreadcrumb(

            "sdk.api",

            "api_call start",

            type = "http",

            data = mapOf("op" to "api_call")

        )

        val reverseTransactionCapture: ApiResponse<ReverseResponse> = try {

            // withContext moves the blocking service call off the caller's dispatcher and resumes
            // with its result.
            val result = withContext(Dispatchers.IO) {

                serverSwitcher.getApiService().reverseTransaction(

                    ID2(

                        intentId = intentId,

                        transactionID = transactionID

                    )

                )

            }

            val durationMs = System.currentTimeMillis() - startTime

            CrashReportingHelper.addBreadcrumb(

                "sdk.api",

                "$operation success",

                type = "http",

                data = mapOf("op" to operation, "duration_ms" to durationMs)

            )

            ApiResponse.Success(result)

        } catch (e: CancellationException) {

            // This must come before the Throwable catch. Otherwise a cancelled coroutine would be
            // logged and captured as an API failure, and the listener would get failure callbacks.
            throw e

        } catch (e: Throwable) {

            val durationMs = System.currentTimeMillis() - startTime

            // Failures that are not HTTP errors leave this null. That makes the status, message,
            // error body and URL null too, so those entries are left out of every map below.
            val httpException = e as? HttpException

            val httpStatus = httpException?.code()

            val httpMessage = httpException?.message()

            // Reading the error body can throw, so any failure there yields null instead of
            // replacing the original exception. The full body is passed to resolveError; only the
            // copy whose length is reported is cut.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()

            // Caps the body whose length is attached to the crash report at 2048 characters.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {

                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, durationMs)

            }

            // Keeps only the host and encoded path from the request URL, so the scheme and query
            // string never reach the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }

            // Produces text such as "safeApiCall failed: HttpException url=host/path code=503".
            // The url and code parts appear only when a response exists.
            val summary = buildString {

                append("safeApiCall failed: ")

                append(e.javaClass.simpleName)

                if (url != null) {

                    append(" url=").append(url)

                }

                if (httpException != null) {

                    append(" code=").append(httpException.code())

                }

            }

            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")

            CrashReportingHelper.addBreadcrumb(

                "sdk.api",

                "$operation failure",

                "error",

                "http",

                buildMap<String, Any?> {

                    put("op", operation)

                    put("duration_ms", durationMs)

                    put("exception", e.javaClass.simpleName)

                    // The breadcrumb keeps at most 512 characters of the message; the captured
                    // exception below gets only its length.
                    e.message?.let { put("exception_message", it.take(512)) }

                    httpStatus?.let { put("http_status", it) }

                    httpMessage?.let { put("http_message", it) }

                }

            )

            // Client errors (4xx) are not reported as exceptions
            if (httpException == null || httpException.code() !in 400 until 500) {
            // The exception is captured for non-HTTP failures and for any status outside 400 to
            // 499. For example, 503 and 302 are captured, while 404 is not.
            CrashReportingHelper.captureException(

                e,

                buildMap<String, Any?> {

                    put("op", operation)

                    put("duration_ms", durationMs)

                    put("exception_class", e.javaClass.name)

                    e.message?.let { put("exception_message_length", it.length) }

                    httpStatus?.let { put("http_status", it) }

                    httpMessage?.let { put("http_message", it) }

                    // Reports only the body length, which is capped at 2048 by the truncation
                    // above.
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }

                }

            )
            }

            // resolveError receives the full body, not the truncated copy.
            ApiResponse.Error(resolveError(e, errorBody))

        }

        // The when covers only the Success and Error cases, each of which hands its callbacks to
        // runOnMainThread.
        when (reverseTransactionCapture) {

            is ApiResponse.Success -> {

                runOnMainThread {

                    reverseTransactionListener.onReverseTransactionCompleted(reverseTransactionCapture.items)

                }

            }

            is ApiResponse.Error -> {

                runOnMainThread {

                    // The listener receives a GeneralFailure built from the exception's
                    // displayMessage. Then, inside the same block, it receives the exception
                    // itself, so the two calls always come in this order.
                    reverseTransactionListener.onReverseTransactionFailure(

                        ReverseTransactionFailure.GeneralFailure(

                            reverseTransactionCapture.requestException.displayMessage

                        )

                    )

                    reverseTransactionListener.onWeldariaException(reverseTransactionCapture.requestException)

                }

            }

        }

    }

}
