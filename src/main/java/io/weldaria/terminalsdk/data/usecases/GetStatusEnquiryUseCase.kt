/*
 * Looks up the QR status for one id through the current API service, records breadcrumbs and crash
 * reports around the call, and passes the outcome to a listener on the main thread. The invoke
 * method first turns the network call into an ApiResponse, changing any throwable other than a
 * cancellation into an Error through resolveError. It then branches on that response to choose the
 * listener callbacks. One start time feeds the duration in both the success and the failure
 * breadcrumbs.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusRequest
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetStatusEnquiryListener
import io.weldaria.terminalsdk.listeners.failures.GetStatusEnquiryFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class GetStatusEnquiryUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    /**
     * A cancelled coroutine gets no listener callback, since the cancellation is rethrown before
     * any response is built.
     */
    suspend operator fun invoke(
        id: String,
        getStatusEnquiryListener: GetStatusEnquiryListener,
    ) {
        // API call tracking
        val opName = "api_call"
        // Wall-clock start shared by both paths, e.g. a start at 1000 and a failure at 1250 gives
        // duration_ms 250.
        val t0 = System.currentTimeMillis()

        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$opName start",
            type = "http",
            data = mapOf("op" to opName)
        )

        // The try block is an expression whose last value becomes response, so a throw from the
        // success breadcrumb is also caught and reported as a failure.
        val response: ApiResponse<QrStatusEnvelope> = try {
            // Success path - measure duration
            val r = withContext(Dispatchers.IO) { serverSwitcher.getApiService().qrStatus(QrStatusRequest(id)) }

            val dt = System.currentTimeMillis() - t0
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName success",
                type = "http",
                data = mapOf(
                    "op" to opName,
                    "duration_ms" to dt,
                )
            )

            ApiResponse.Success(r)
        } catch (t: Throwable) {
            // Rethrowing keeps coroutine cancellation working; otherwise a cancelled job would be
            // logged, captured and turned into an error callback.
            if (t is CancellationException) throw t
            // Failure path - error tracking
            val dtMs = System.currentTimeMillis() - t0

            val httpCode = (t as? HttpException)?.code()
            val httpMsg = (t as? HttpException)?.message()
            // Reading the body can throw, and runCatching turns that into null, so resolveError
            // then receives a null body instead of the failure escaping the catch block.
            val errBodyRaw = runCatching { (t as? HttpException)?.response()?.errorBody()?.string() }.getOrNull()
            // Only the length of the first 2048 characters goes into the crash report. resolveError
            // still gets the full raw body.
            val errBody = errBodyRaw?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(t, "API call failed: %s (%dms)", opName, dtMs)
            }
            // Build scrubbed URL from Retrofit's raw okhttp3.Response
            val httpUrl = (t as? HttpException)?.response()?.raw()?.request?.url
            val safeUrl = httpUrl?.let { "${it.host}${it.encodedPath}" } // no query/fragment

            // For example, "safeApiCall failed: HttpException url=api.host/v1/qr code=503"; the
            // url and code parts drop out for non-HTTP throwables.
            val crumbMessage = buildString {
                append("safeApiCall failed: ").append(t::class.java.simpleName)
                if (safeUrl != null) append(" url=").append(safeUrl)
                if (httpCode != null) append(" code=").append(httpCode)
            }
            CrashReportingHelper.addBreadcrumb("http", crumbMessage, level = "ERROR")

            // HTTP 4xx responses skip the exception capture below. Any other throwable, including
            // non-HTTP ones, is captured there once.
            // Client errors are not reported as exceptions
            val isClientError = (t as? HttpException)?.code()?.let { c -> c in 400..499 } == true
            // Add detailed breadcrumb for failure
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName failure",
                level = "error",
                type = "http",
                data = buildMap {
                    put("op", opName)
                    put("duration_ms", dtMs)
                    put("exception", t.javaClass.simpleName)
                    // The breadcrumb caps the message at 512 characters. The exception capture
                    // below sends only its length.
                    t.message?.let { put("exception_message", it.take(512)) }
                    // Status and message keys are present only when the throwable is an
                    // HttpException.
                    httpCode?.let { put("http_status", it) }
                    httpMsg?.let { put("http_message", it) }
                }
            )

            // Exception capture with detailed context
            if (!isClientError) CrashReportingHelper.captureException(
                t,
                buildMap {
                    put("op", opName)
                    put("duration_ms", dtMs)
                    // Uses the fully qualified class name, while the breadcrumb above uses the
                    // simple name.
                    put("exception_class", t.javaClass.name)
                    t.message?.let { put("exception_message_length", it.length) }
                    httpCode?.let { put("http_status", it) }
                    httpMsg?.let { put("http_message", it) }
                    errBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // The catch block ends with this Error, so a failed call reaches the Error branch
            // below.
            ApiResponse.Error(resolveError(t, errBodyRaw))

        }

        when (response) {
            is ApiResponse.Success -> {
                val envelope = response.items
                val result = envelope.result
                // A successful HTTP call whose envelope has no result still counts as a failure
                // with a fixed message, and onWeldariaException is not called on this path.
                if (result == null) {
                    runOnMainThread {
                        getStatusEnquiryListener.onGetStatusEnquiryFailure(
                            GetStatusEnquiryFailure.GeneralFailure("qr-status response missing result")
                        )
                    }
                } else {
                    runOnMainThread {
                        getStatusEnquiryListener.onGetStatusEnquiryCompleted(result)
                    }
                }
            }

            is ApiResponse.Error -> {
                // The debug log uses the exception's message, while the listener receives its
                // displayMessage.
                if (LoggerEnabler.enableLogs) {
                    Timber.d("getStatusEnquiry error: ${response.requestException.message}")
                }
                // Both callbacks run in one main-thread block, so onGetStatusEnquiryFailure always
                // fires before onWeldariaException.
                runOnMainThread {
                    getStatusEnquiryListener.onGetStatusEnquiryFailure(
                        GetStatusEnquiryFailure.GeneralFailure(response.requestException.displayMessage)
                    )
                    // The same requestException object is passed on, so the listener can inspect
                    // the full error after receiving the GeneralFailure that carries its display
                    // text.
                    getStatusEnquiryListener.onWeldariaException(response.requestException)
                }
            }
        }
    }
}
