/*
 * Calls createInvoice on the service that serverSwitcher returns, on the IO dispatcher, and
 * reports the outcome to a CreateInvoiceListener on the main thread. Breadcrumbs mark the start,
 * success and failure of the call, and each duration is measured from the same startTime. Any
 * failure except cancellation becomes an ApiResponse.Error through resolveError. The final when
 * block then turns each ApiResponse variant into listener callbacks. When cancellation is
 * rethrown, no listener method runs.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.CreateInvoiceParams
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.CreateInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.CreateInvoiceFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class CreateInvoiceUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * As an operator invoke, the use case is called like a function, and the call suspends until
     * the listener has been notified.
     */
    suspend operator fun invoke(
        params: CreateInvoiceParams,
        listener: CreateInvoiceListener
    ) {
        // This fixed label, not the real request path, is the "op" value in every breadcrumb and
        // in the exception extras.
        val endpoint = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$endpoint start",
            type = "http",
            data = mapOf("op" to endpoint)
        )

        val response = try {
            val responseData = withContext(Dispatchers.IO) {
                // The service is looked up again on each invocation rather than stored, so each
                // call uses whatever serverSwitcher returns at that moment.
                val _apiService = serverSwitcher.getApiService()
                _apiService.createInvoice(
                    params = params
                )
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$endpoint success",
                type = "http",
                data = mapOf(
                    "op" to endpoint,
                    "duration_ms" to duration
                )
            )
            ApiResponse.Success(responseData)
        } catch (e: Throwable) {
            // Rethrowing cancellation keeps the coroutine cancellable; otherwise the catch-all
            // would turn a cancelled job into an Error response and trigger callbacks.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, and runCatching turns that into null, so a
            // failed read only leaves errorBody null.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the crash report gets the length of the body capped at 2048 characters.
            // resolveError below receives the full body.
            val httpErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", endpoint, duration)
            }

            // The URL is reduced to host plus encoded path, so query parameters never reach the
            // breadcrumb.
            val httpUrl = httpException?.response()
                ?.raw()
                ?.request
                ?.url
                ?.let { url -> "${url.host}${url.encodedPath}" }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = buildString {
                    append("safeApiCall failed: ")
                    append(e::class.java.simpleName)
                    if (httpUrl != null) append(" url=$httpUrl")
                    if (httpException != null) append(" code=${httpException.code()}")
                },
                level = "ERROR"
            )
            // Client errors (4xx) are not reported as exceptions here
            val reportException = httpStatus == null || httpStatus !in 400..499

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$endpoint failure",
                level = "error",
                type = "http",
                data = buildMap {
                    put("op", endpoint)
                    put("duration_ms", duration)
                    put("exception", e::class.java.simpleName)
                    // The breadcrumb caps the message at 512 characters, while the exception
                    // extras below carry only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                }
            )
            // The breadcrumbs above are recorded for every failure, while this capture happens
            // only when reportException is true.
            if (reportException) CrashReportingHelper.captureException(
                t = e,
                extras = buildMap {
                    put("op", endpoint)
                    put("duration_ms", duration)
                    put("exception_class", e::class.java.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                    if (httpErrorBody != null) put("http_error_body_length", httpErrorBody.length)
                }
            )
            // Any throwable but cancellation, not only HTTP errors, ends here as an error response instead of
            // propagating to the caller.
            ApiResponse.Error(
                requestException = e.resolveError(errorBody)
            )
        }
        when (response) {
            is ApiResponse.Success -> {
                // Main.immediate runs the callback without a re-dispatch when the coroutine is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onCreateInvoiceSuccess(response.items)
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    // The failure callback fires first and onWeldariaException second, both in one
                    // main-thread block.
                    listener.onCreateInvoiceFailure(
                        CreateInvoiceFailure.GeneralFailure(
                            response.requestException.displayMessage
                        )
                    )
                    // This second callback receives the same resolved exception whose
                    // displayMessage went into the GeneralFailure above.
                    listener.onWeldariaException(response.requestException)
                }
            }
        }

    }

}
