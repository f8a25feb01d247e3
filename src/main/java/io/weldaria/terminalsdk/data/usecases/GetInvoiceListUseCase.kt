/*
 * Fetches one page of invoices from the transaction service and passes the outcome to a listener
 * on the main thread. The request runs on the IO dispatcher through the service that the server
 * switcher returns, and its result or failure is wrapped in an ApiResponse. A failure leaves
 * breadcrumbs, is sent as a crash report unless its HTTP status is 4xx, and is turned into a
 * request exception by resolveError. Cancellation is rethrown, so a cancelled caller gets no
 * listener callback.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GetInvoiceListResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetInvoiceListListener
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceListFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class GetInvoiceListUseCase(
    private val serverSwitcher:ServerSwitcher<TransactionServiceApi>,
) {


    /**
     * page and limit go unchanged to getInvoiceList, and nothing here checks their range. The
     * method returns only after the listener has been called, unless the coroutine is cancelled.
     */
    suspend fun invoke(page: Int, limit: Int, listener: GetInvoiceListListener) {
        val op = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        val response: ApiResponse<GetInvoiceListResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The service is looked up inside the try on each call, so an exception from
                // getApiService is handled like a failed request.
                val apiService = serverSwitcher.getApiService()
                apiService.getInvoiceList(page, limit)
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
            // Rethrowing keeps coroutine cancellation working. Without it, a cancelled call would
            // be reported as a failure and the listener told of an error.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the body can throw itself. runCatching turns that into null, so the original
            // exception is the one that gets reported and resolved.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the crash report gets the length of the shortened body. For example, a 5000-char
            // body reports 2048, while resolveError still sees all of it.
            val truncatedBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = StringBuilder("safeApiCall failed: ")
            summary.append(e.javaClass.simpleName)
            if (url != null) {
                summary.append(" url=").append(url)
            }
            if (httpException != null) {
                summary.append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb("http", summary.toString(), "ERROR")
            // Client errors (4xx) are not reported as exceptions
            val code = httpException?.code()
            // A null code means a non-HTTP failure, such as a network error, which is always
            // captured below.
            val shouldCapture = code == null || code !in 400..499
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb message is capped at 512 chars. The report below carries only
                    // its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (shouldCapture) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // The failure branch yields an Error instead of throwing, so the when below runs for
            // every result except cancellation.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
            is ApiResponse.Success -> {
                // Main.immediate runs the callback at once when the caller is already on the main
                // thread, and switches to it otherwise.
                withContext(Dispatchers.Main.immediate) {
                    listener.onGetInvoiceListSuccess(response.items)
                }
            }

            is ApiResponse.Error -> {
                // On failure, the listener gets two calls in this order: first a GeneralFailure
                // holding only the display message, then the full request exception.
                withContext(Dispatchers.Main.immediate) {
                    listener.onGetInvoiceListFailure(
                            GetInvoiceListFailure.GeneralFailure(
                                    response.requestException.displayMessage
                            )
                    )
                    listener.onWeldariaException(response.requestException)

                }
            }
        }

    }
}
