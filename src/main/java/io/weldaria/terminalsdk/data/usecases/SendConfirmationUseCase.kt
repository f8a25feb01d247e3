/*
 * Sends a confirmation for one uuid through the API service supplied by the server switcher and
 * reports the outcome to a listener. The confirmation carries the received, decrypted and parsed
 * flags plus any performance items. The network call runs on the IO dispatcher, and its outcome
 * becomes a single ApiResponse, so exactly one branch of listener callbacks follows. Start,
 * success and failure each add a crash-reporting breadcrumb under the "api_call" tag, with
 * durations measured from one shared start time. Failures are also captured as exceptions and
 * converted by resolveError before the listener is called through runOnMainThread.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.Confirmation
import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.data.dto.PerformanceItem
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.SendConfirmationListener
import io.weldaria.terminalsdk.listeners.failures.ConfirmationFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds only the switcher, and getApiService is called on every invocation, so each request uses
 * whatever service the switcher returns at that moment.
 */
internal class SendConfirmationUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Suspends until the request ends. If the coroutine is cancelled, no listener callback runs,
     * because cancellation is rethrown before a result exists.
     */
    suspend operator fun invoke(
        sendConfirmationListener: SendConfirmationListener,
        uuid: String,
        isReceived: Boolean,
        isDecrypted: Boolean,
        isParsed: Boolean,
        performance: List<PerformanceItem> = listOf()
    ) {
        val tag = "api_call"
        // Both the success and the failure duration subtract this value; for example, a start of
        // 1000 and an end of 1250 give a duration_ms of 250.
        val started = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$tag start",
            type = "http",
            data = mapOf("op" to tag)
        )

        // Any Throwable other than cancellation becomes ApiResponse.Error, so the listener hears
        // back on every failure path.
        val result: ApiResponse<Confirmed> = try {
            val items = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().sendConfirmation(
                    uuid,
                    Confirmation(isReceived, isDecrypted, isParsed, performance)
                )
            }
            val duration = System.currentTimeMillis() - started
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$tag success",
                type = "http",
                data = mapOf("op" to tag, "duration_ms" to duration)
            )
            ApiResponse.Success(items)
        } catch (e: CancellationException) {
            // Without this rethrow, the Throwable branch below would report a cancelled call to
            // the listener as a failure.
            throw e
        } catch (e: Throwable) {
            val duration = System.currentTimeMillis() - started
            // For a non-HTTP failure this is null, so the status, message, body and url also stay
            // null and are left out of the maps and the summary.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body may itself fail; treat that as no body
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the copy whose length is reported gets the 2048-character cut; resolveError
            // below still receives the full errorBody.
            val truncatedBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", tag, duration)
            }

            // Only the host and encoded path are kept, so any query string never reaches the
            // summary.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            // For an HttpException with status 404 and a known url, this yields "safeApiCall
            // failed: HttpException url=<host><path> code=404".
            val summary = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = summary,
                level = "ERROR"
            )

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$tag failure",
                level = "error",
                type = "http",
                data = buildMap<String, Any> {
                    put("op", tag)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message, while the
                    // captured exception below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", tag)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedBody?.let { put("http_error_body_length", it.length) }
                }
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }
        // This runs only after the try/catch has fixed the result, so an exception thrown by the
        // listener is not caught or reported by the handler above.
        runOnMainThread {
            when (result) {
                is ApiResponse.Success -> {
                    sendConfirmationListener.onSendConfirmationSuccess(result.items)
                }

                is ApiResponse.Error -> {
                    // On error the listener receives two calls in this order: a GeneralFailure
                    // with the display message, then the request exception itself.
                    sendConfirmationListener.apply {
                        onSendConfirmationFailure(ConfirmationFailure.GeneralFailure(result.requestException.displayMessage))
                        onWeldariaException(result.requestException)
                    }
                }
            }
        }
    }
}
