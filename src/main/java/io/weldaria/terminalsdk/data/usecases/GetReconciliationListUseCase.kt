/*
 * Fetches one page of reconciliations from the transaction service through whichever API the
 * server switcher returns, then reports the outcome to a listener on the main thread. The request
 * runs on the IO dispatcher. Any failure other than cancellation becomes an ApiResponse.Error
 * built by resolveError, after breadcrumbs are recorded and, for failures other than 4xx, a
 * captured exception is sent to crash reporting. A successful page with no data is treated as a
 * failure, so the success callback only receives pages with at least one item.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ReconciliationListResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetReconciliationListListener
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationListFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds no state besides the switcher, and getApiService is asked again on every call.
 */
class GetReconciliationListUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    suspend operator fun invoke(
        page: Int,
        pageSize: Int,
        startDate: Long?,
        endDate: Long?,
        getReconciliationListListener: GetReconciliationListListener,
    ) {
        val op = "api_call"
        // The start time is taken before switching to IO, so duration_ms covers the dispatcher
        // switch as well as the request.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        val result: ApiResponse<ReconciliationListResponse> = try {
            val response = withContext(Dispatchers.IO) {
                // Page and page size are sent as strings, and a null startDate or endDate is
                // passed on as null.
                serverSwitcher.getApiService().getReconciliations(
                    page = page.toString(),
                    limit = pageSize.toString(),
                    from = startDate?.toString(),
                    to = endDate?.toString()
                )
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(response)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that coroutine cancellation propagates instead of being
            // logged, reported and delivered to the listener as an error.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The error body is read once here and reused, since an OkHttp response body can be
            // consumed only once. If the read throws, the result is null, so the original
            // exception is still the one handled.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the length of the first 2048 characters goes to crash reporting, while
            // resolveError gets the full body.
            val errorBodySnippet = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // Only the host and encoded path are kept, so the scheme and the query string carrying
            // page, limit and dates stay out of the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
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
                    // The breadcrumb keeps 512 characters of the message; the captured exception
                    // below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // Client errors (4xx) are not reported as exceptions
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
                        errorBodySnippet?.let { put("http_error_body_length", it.length) }
                    }
                )
            }
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (result) {
            is ApiResponse.Success -> { //success
                // An empty page goes to the failure callback with a general message, and the
                // method returns before the success log.
                if(result.items.data.isEmpty()){
                    withContext(Dispatchers.Main.immediate) {
                        getReconciliationListListener.onGetReconciliationListFailure(
                            GetReconciliationListFailure.GeneralFailure("No reconciliations found")
                        )
                    }
                    return
                }

                if (LoggerEnabler.enableLogs) Timber.d("GetTransactionsListUseCase: invoke: Success ${result.items}")
                withContext(Dispatchers.Main.immediate) {
                    getReconciliationListListener.onGetReconciliationListSuccess(result.items)
                }
            }

            is ApiResponse.Error -> {
                // Both callbacks run inside one main-thread block, the failure callback first and
                // then the exception callback, so a listener always sees them in that order.
                withContext(Dispatchers.Main.immediate) {
                    getReconciliationListListener.onGetReconciliationListFailure(
                        GetReconciliationListFailure.GeneralFailure(result.requestException.displayMessage)
                    )
                    getReconciliationListListener.onWeldariaException(
                        result.requestException
                    )
                }
            }
        }
    }
}
