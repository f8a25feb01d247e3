/*
 * Fetches a filtered, paged list of intents from the transaction service and reports the outcome
 * to a listener on the main thread. invoke runs the request on the IO dispatcher against whatever
 * API service the server switcher returns, then wraps the result in an ApiResponse. Failures leave
 * crash-reporting breadcrumbs. They are captured as exceptions unless they are HTTP 4xx errors,
 * and are turned into a request exception by resolveError. Coroutine cancellation is rethrown and
 * never reaches the listener.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class GetIntentsListUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    /**
     * Every filter is optional. Numbers and booleans are sent as their toString text, and a null
     * filter is passed on as null.
     */
    suspend operator fun invoke(
        page: Int?,
        pageSize: Int?,
        status: String?,
        isReconciled: Boolean?,
        hasQr: Boolean?,
        isRefunded: Boolean?,
        isReversed: Boolean?,
        startDate: String?,
        endDate: String?,
        customerReferenceNumber: String?,
        getIntentsListListener: GetIntentsListListener,
    ) {
        val op = "api_call"
        // This wall-clock start time gives duration_ms in both branches; for example, a start at
        // 1000 and a failure at 1350 gives 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "api_call start",
            type = "http",
            data = mapOf("op" to "api_call"),
        )
        val response: ApiResponse<IntentsListResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The arguments are positional, so status goes second and pageSize third, in the
                // order getTransactions2 declares them.
                serverSwitcher.getApiService().getTransactions2(
                    page?.toString(),
                    status,
                    pageSize?.toString(),
                    isReconciled?.toString(),
                    hasQr?.toString(),
                    isRefunded?.toString(),
                    isReversed?.toString(),
                    startDate,
                    endDate,
                    customerReferenceNumber,
                )
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration),
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing here lets cancellation stop the caller's coroutine rather than being
            // turned into an Error response and listener callbacks.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so any failure here just leaves errorBody
            // null. The body is read once and reused below.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the copy whose length is reported is capped at 2048 characters; resolveError
            // still gets the full body.
            val truncatedErrorBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }
            // Only the host and encoded path are kept, so the query string holding the filter
            // values stays out of the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val breadcrumbMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            CrashReportingHelper.addBreadcrumb("http", breadcrumbMessage, "ERROR")
            // Client errors (4xx) are not reported as exceptions
            val shouldReport = httpException == null || httpException.code() !in 400..499
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // Breadcrumb text is capped at 512 characters, while the exception report
                    // below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            if (shouldReport) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    // The exception report carries only the lengths of the message and error body,
                    // not their text.
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                },
            )
            // resolveError gets the original throwable and the untruncated body, which may be null
            // when the failure was not an HTTP error or the body could not be read.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        when (response) {
            is ApiResponse.Success -> {
                if (LoggerEnabler.enableLogs) {
                    // With logging on, the whole item list is written to the debug log.
                    Timber.d("GetTransactionsListUseCase: invoke: Success ${response.items}")
                }
                // Main.immediate runs the callback at once if the caller is already on the main
                // thread, instead of queuing it.
                withContext(Dispatchers.Main.immediate) {
                    getIntentsListListener.onGetIntentsListSuccess(response.items)
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    // The general failure is delivered before onWeldariaException, both in the same
                    // main-thread block.
                    getIntentsListListener.onGetIntentsListFailure(
                        GetIntentsListFailure.GeneralFailure(response.requestException.displayMessage)
                    )
                    getIntentsListListener.onWeldariaException(response.requestException)
                }
            }
        }
    }
}
