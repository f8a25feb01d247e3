/*
 * Deletes a product through the API service taken from the server switcher and passes the outcome
 * to a listener. The request runs on the IO dispatcher, and its result or failure is wrapped in an
 * ApiResponse before the listener is called. Breadcrumbs for start, success and failure all
 * measure elapsed milliseconds from one start timestamp. On failure, HTTP details are collected
 * once and reused for the breadcrumbs, for the exception capture, which skips 4xx responses, and
 * for resolveError. Coroutine cancellation is rethrown untouched.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.DeleteProductListener
import io.weldaria.terminalsdk.listeners.failures.DeleteProductFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Deletes a product and reports the outcome to the listener on the main thread.
 *
 * On failure the listener receives a `DeleteProductFailure.GeneralFailure` with the
 * display message, followed by `onWeldariaException` with the full request exception.
 */
class DeleteProductUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    /**
     * The result reaches the caller only through listener callbacks; the method itself returns
     * nothing.
     */
    suspend fun invoke(productId: String, listener: DeleteProductListener) {
        val op = "api_call"
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api", "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        val response: ApiResponse<Unit> = try {
            // The service is fetched on every call inside the try, so a failure while fetching it
            // is handled the same way as a failed request.
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().deleteProduct(productId)
            }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val duration = System.currentTimeMillis() - start
            // Only an HttpException supplies status, message and body; for any other throwable
            // these stay null and the matching map entries are left out.
            val httpException = e as? HttpException
            val httpStatus: Int? = httpException?.code()
            val httpMessage: String? = httpException?.message()
            // Reading the error body may itself fail; treat that as no body.
            val errorBody: String? = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // The 2048-character cap applies only to the copy whose length goes to the crash
            // report; `resolveError` below still receives the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // Only host and encoded path are kept, so any query string is left out of the
            // breadcrumb text.
            val url: String? = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
            val failureMessage = StringBuilder("safeApiCall failed: ")
            failureMessage.append(e.javaClass.simpleName)
            if (url != null) {
                failureMessage.append(" url=").append(url)
            }
            if (httpException != null) {
                failureMessage.append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb("http", failureMessage.toString(), "ERROR")

            val breadcrumbData = buildMap<String, Any> {
                put("op", op)
                put("duration_ms", duration)
                put("exception", e.javaClass.simpleName)
                // The breadcrumb keeps at most 512 characters of the message, while the captured
                // exception data below records only its length.
                e.message?.let { put("exception_message", it.take(512)) }
                httpStatus?.let { put("http_status", it) }
                httpMessage?.let { put("http_message", it) }
            }
            CrashReportingHelper.addBreadcrumb("sdk.api", "$op failure", "error", "http", breadcrumbData)

            val exceptionData = buildMap<String, Any> {
                put("op", op)
                put("duration_ms", duration)
                put("exception_class", e.javaClass.name)
                e.message?.let { put("exception_message_length", it.length) }
                httpStatus?.let { put("http_status", it) }
                httpMessage?.let { put("http_message", it) }
                truncatedErrorBody?.let { put("http_error_body_length", it.length) }
            }
            // Client errors (4xx) are not reported as crashes.
            if (httpException == null || httpException.code() !in 400..499) {
                CrashReportingHelper.captureException(e, exceptionData)
            }

            // The request exception built here is the object later given to both listener
            // callbacks.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (response) {
            is ApiResponse.Success -> withContext(Dispatchers.Main.immediate) {
                listener.onDeleteProductSuccess()
            }

            is ApiResponse.Error -> withContext(Dispatchers.Main.immediate) {
                listener.onDeleteProductFailure(DeleteProductFailure.GeneralFailure(response.requestException.displayMessage))
                listener.onWeldariaException(response.requestException)
            }
        }
    }
}
