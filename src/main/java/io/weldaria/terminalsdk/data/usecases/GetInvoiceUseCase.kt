/*
 * Fetches one invoice by id through the API service that the server switcher currently supplies,
 * and reports the outcome to a listener on the main thread. The network call runs on the IO
 * dispatcher. Crash-reporting breadcrumbs mark the start, the success or the failure, and every
 * elapsed time is measured from one start timestamp. Any failure other than coroutine cancellation
 * is captured as an exception report and turned into an ApiResponse.Error by resolveError. That
 * error then reaches the listener as two callbacks.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GetInvoiceResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class GetInvoiceUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {

    /**
     * Being an operator, it is called as useCase(id, listener), and it suspends until the listener
     * callback has returned.
     */
    suspend operator fun invoke(invoiceId: String, listener: GetInvoiceListener) {
        // Both the success and failure paths subtract from this one timestamp, so their durations
        // include the start breadcrumb.
        val startedAtMs = System.currentTimeMillis()
        val op = "api_call"
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op),
        )

        val result: ApiResponse<GetInvoiceResponse> = try {
            val invoice = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on every invocation, so each request
                // uses whichever server the switcher holds at call time.
                serverSwitcher.getApiService().getInvoice(invoiceId)
            }
            val durationMs = System.currentTimeMillis() - startedAtMs
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to durationMs),
            )
            ApiResponse.Success(invoice)
        } catch (e: Throwable) {
            // Without this rethrow, a cancelled coroutine would be reported as an API failure and
            // would trigger the failure callbacks.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startedAtMs

            // Errors that are not HTTP errors, such as network exceptions, leave the status,
            // message and body null, and those keys are omitted from the maps below.
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // OkHttp's string() consumes the body, so it is read once here and reused; a read
            // failure gives null instead of replacing the original exception.
            val httpErrorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // The full body still goes to resolveError below; only the copy whose length is
            // attached to the crash report is capped at 2048 characters.
            val truncatedErrorBody = httpErrorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
            }

            val httpException = e as? HttpException
            // Only the host and encoded path are kept, so any query string is left out; for
            // example, host example.com with path /invoices/7 gives "example.com/invoices/7".
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }

            // For example: "safeApiCall failed: HttpException url=example.com/invoices/7
            // code=404".
            val failureMessage = StringBuilder("safeApiCall failed: ")
            failureMessage.append(e.javaClass.simpleName)
            if (url != null) {
                failureMessage.append(" url=").append(url)
            }
            if (httpException != null) {
                failureMessage.append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = failureMessage.toString(),
                level = "ERROR",
            )

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // Capped at 512 characters in the breadcrumb; the captured report below keeps
                    // only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )

            CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    // Because the body was truncated, this length is at most 2048.
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                },
            )

            // The untruncated body goes to resolveError, and the exception it returns feeds both
            // failure callbacks.
            ApiResponse.Error(resolveError(e, httpErrorBody))
        }

        when (result) {
            is ApiResponse.Success -> {
                // Main.immediate skips a redispatch when the caller is already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onGetInvoiceSuccess(result.items)
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    // The general failure is delivered before onWeldariaException, with the same
                    // display message.
                    listener.onGetInvoiceFailure(
                        GetInvoiceFailure.GeneralFailure(
                            result.requestException.displayMessage
                        )
                    )

                    listener.onWeldariaException(result.requestException)
                }
            }
        }
    }
}
