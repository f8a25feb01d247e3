/*
 * Fetches one page of products from the API service supplied by the server switcher, and hands the
 * result to a listener. The network call runs on the IO dispatcher, with crash-reporting
 * breadcrumbs recorded at the start, on success and on failure, each carrying the elapsed time. On
 * failure, HTTP details are collected, exceptions outside the 4xx range are captured, and the
 * throwable is converted with resolveError. Both outcomes are wrapped in ApiResponse and then
 * delivered to the listener on the main dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GetAllProductsResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetAllProductsListener
import io.weldaria.terminalsdk.listeners.failures.GetAllProductsFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class GetAllProductsUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Page and limit are passed unchanged to getAllProducts, with no checks here. A success
     * triggers one listener callback and an error triggers two. Cancellation reaches the listener
     * not at all.
     */
    suspend operator fun invoke(
        page: Int,
        limit: Int,
        listener: GetAllProductsListener
    ) {
        val operation = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )
        val response: ApiResponse<GetAllProductsResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on every invocation, so each call uses
                // whatever service the switcher returns at that moment.
                serverSwitcher.getApiService().getAllProducts(page, limit)
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing keeps cancellation working; without it a cancelled coroutine would become
            // an ApiResponse.Error and the listener would receive a failure callback.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val statusCode = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can throw an I/O error; runCatching turns that into a null
            // body instead of letting it replace the original exception.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
            }

            // Only the host and the encoded path are kept, so any query string is left out of the
            // breadcrumb; the value is null when the failure was not an HttpException.
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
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

            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499

            // This failure breadcrumb is added whether or not the exception is later captured.
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // Cut to 512 characters for the breadcrumb, while the captured report below
                    // keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    statusCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    statusCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // The full error body goes to resolveError; only the copy whose length is reported is
            // cut to 2048 characters.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        // Main.immediate runs the callbacks without redispatching when the caller is already on
        // the main thread.
        when (response) {
            is ApiResponse.Success -> withContext(Dispatchers.Main.immediate) {
                listener.onGetAllProductsSuccess(response.items)
            }

            is ApiResponse.Error -> withContext(Dispatchers.Main.immediate) {
                // The failure callback runs before onWeldariaException.
                listener.onGetAllProductsFailure(GetAllProductsFailure.GeneralFailure(response.requestException.displayMessage))
                listener.onWeldariaException(response.requestException)
            }
        }
    }
}
