/*
 * Fetches one transaction intent by its uuid through whichever API service the ServerSwitcher
 * currently supplies, and reports the outcome to a GetIntentListener. invoke runs on
 * Dispatchers.IO and records crash-reporting breadcrumbs around the request. It folds the result
 * or any non-cancellation failure into an ApiResponse, then branches on it. Errors go to two
 * failure callbacks, and successes split on whether the returned details contain any transactions.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GetIntentDetails
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Keeps no per-call state, and getApiService is asked again on every invocation, so a server
 * switch between calls takes effect on the next call.
 */
class GetIntentUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {


    /**
     * Any Throwable but cancellation from the API call becomes an ApiResponse.Error, so network and HTTP failures
     * reach the listener instead of the caller.
     */
    suspend operator fun invoke(
        transactionUuid: String,
        getIntentListener: GetIntentListener
    ) {
        withContext(Dispatchers.IO) {
            val op = "api_call"
            // Wall-clock start shared by the success and failure paths, so both report duration_ms
            // measured from before the request.
            val startTime = System.currentTimeMillis()
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op start",
                type = "http",
                data = mapOf("op" to op)
            )
            val apiResponse: ApiResponse<GetIntentDetails> = try {
                val items = withContext(Dispatchers.IO) {
                    serverSwitcher.getApiService().getTransaction2(transactionUuid)
                }
                val durationMs = System.currentTimeMillis() - startTime
                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$op success",
                    type = "http",
                    data = mapOf("op" to op, "duration_ms" to durationMs)
                )
                ApiResponse.Success(items)
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation working; if this were caught, a
                // cancelled caller would get failure callbacks and a spurious crash report.
                if (e is CancellationException) throw e
                val durationMs = System.currentTimeMillis() - startTime
                // For anything that is not an HttpException, such as an I/O error, the status,
                // message, body and url below all stay null, and only the class name and message
                // are recorded.
                val httpException = e as? HttpException
                val httpStatus = httpException?.code()
                val httpMessage = httpException?.message()
                // Reading the error body can itself throw; runCatching turns that into a null body
                // so the original failure is still reported.
                val errorBody = runCatching {
                    httpException?.response()?.errorBody()?.string()
                }.getOrNull()
                // Only the copy whose length goes to the crash report gets the 2048-character cut;
                // resolveError below receives the full body.
                val truncatedErrorBody = errorBody?.take(2048)
                if (LoggerEnabler.enableLogs) {
                    Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
                }
                // Keeps only the host and encoded path, so the scheme and query string never reach
                // the breadcrumb.
                val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
                // For example, a 404 gives "safeApiCall failed: HttpException url=<host><path>
                // code=404", and a plain I/O error gives just "safeApiCall failed: IOException".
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
                // Client errors (4xx) are not reported as exceptions
                val reportException = httpException == null || httpException.code() < 400 || httpException.code() >= 500
                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$op failure",
                    "error",
                    "http",
                    buildMap {
                        put("op", op)
                        put("duration_ms", durationMs)
                        put("exception", e.javaClass.simpleName)
                        // The breadcrumb keeps at most 512 characters of the message; the captured
                        // exception below keeps only its length.
                        e.message?.let { put("exception_message", it.take(512)) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                    }
                )
                // Only sizes of the message and body are attached here; a 3000-character body is
                // recorded as 2048 because of the earlier cut.
                if (reportException) CrashReportingHelper.captureException(
                    e,
                    buildMap {
                        put("op", op)
                        put("duration_ms", durationMs)
                        put("exception_class", e.javaClass.name)
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                    }
                )
                // The RequestException built here is the one both failure callbacks below receive.
                ApiResponse.Error(resolveError(e, errorBody))
            }
            when (val result = apiResponse) {
                is ApiResponse.Error -> {
                    if (LoggerEnabler.enableLogs) {
                        Timber.d("transactionUuid: $transactionUuid")
                    }
                    runOnMainThread {
                        // The listener first gets a GeneralFailure carrying only the display
                        // message, then the full exception in a second callback within the same
                        // main-thread block.
                        getIntentListener.onGetIntentFailure(
                            GetIntentFailure.GeneralFailure(result.requestException.displayMessage)
                        )
                        getIntentListener.onWeldariaException(result.requestException)
                    }
                }

                is ApiResponse.Success -> {
                    if (LoggerEnabler.enableLogs) {
                        Timber.d("transactionUuid: $transactionUuid")
                    }
                    // An empty transactions list is not treated as an error; it is routed to a
                    // separate callback with the same details.
                    if (result.items.details.transactions.isNotEmpty()) {
                        if (LoggerEnabler.enableLogs) {
                            Timber.d("GetTransactionUseCase: invoke: Success ${result.items}")
                        }
                        runOnMainThread {
                            getIntentListener.onGetIntentSuccess(
                                result.items.details
                            )
                        }
                    } else {
                        // Unlike the other branches, this one switches to Main.immediate with
                        // withContext, so invoke suspends until onGetIntentWithoutTransactions has
                        // returned.
                        withContext(Dispatchers.Main.immediate) {
                            getIntentListener.onGetIntentWithoutTransactions(
                                result.items.details
                            )
                        }
                    }

                }
            }
        }
    }
}
