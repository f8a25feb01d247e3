/*
 * Fetches reconciliation data for one transaction UUID and reports the outcome to a
 * GetReconciliationListener on the main thread. GetReconciliationUseCase checks the UUID, then
 * calls getReconciliation on the service that ServerSwitcher returns. It leaves start, success and
 * failure breadcrumbs with CrashReportingHelper. Thrown failures become ApiResponse.Error through
 * resolveError, and one when block dispatches either the success callback or the failure pair.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetReconciliationListener
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import io.weldaria.terminalsdk.utils.validateUuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * The API service is fetched from serverSwitcher on every call rather than held here.
 */
internal class GetReconciliationUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {

    /**
     * Must be called from a coroutine; the work runs on Dispatchers.IO, and every listener
     * callback is posted through runOnMainThread.
     */
    suspend operator fun invoke(uuid: String, listener: GetReconciliationListener) {
        withContext(Dispatchers.IO) {
            //region Validation
            if (!validateUuid(uuid)) {
                // A malformed UUID fires both failure callbacks with the same text, and no network
                // call or breadcrumb happens.
                runOnMainThread {
                    listener.onGetReconciliationFailure(
                        GetReconciliationFailure.GeneralFailure(
                            message = "Invalid UUID format, please check the transaction details."
                        )
                    )

                    listener.onWeldariaException(
                        WeldariaException.local("Invalid UUID format, please check the transaction details.")
                    )
                }
                // Nothing follows withContext, so this label return ends the whole invocation.
                return@withContext
            }
            //endregion
            val operation = "api_call"
            // Duration is measured from here, so it covers the service call; a start of 1000 and a
            // catch at 1350 give duration_ms 350.
            val startTime = System.currentTimeMillis()
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation start",
                type = "http",
                data = mapOf("op" to operation)
            )
            // Every Throwable except cancellation, not only HttpException, ends up as
            // ApiResponse.Error, so the listener always gets exactly one outcome.
            val response: ApiResponse<ReconciliationResponse> = try {
                val result = withContext(Dispatchers.IO) {
                    serverSwitcher.getApiService().getReconciliation(uuid)
                }
                val duration = System.currentTimeMillis() - startTime
                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$operation success",
                    type = "http",
                    data = mapOf("op" to operation, "duration_ms" to duration)
                )
                ApiResponse.Success(result)
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation working, and the listener then receives
                // no callback at all.
                if (e is CancellationException) throw e
                val duration = System.currentTimeMillis() - startTime
                val httpException = e as? HttpException
                val httpCode = httpException?.code()
                val httpMessage = httpException?.message()
                // Reading the body can itself throw, so runCatching turns that into null; any
                // throwable other than HttpException also yields null.
                val errorBody = runCatching {
                    (e as? HttpException)?.response()?.errorBody()?.string()
                }.getOrNull()
                // Only the copy whose length goes to the crash report gets the 2048-character cap;
                // resolveError still receives the full body.
                val truncatedBody = errorBody?.take(2048)

                if (LoggerEnabler.enableLogs) {
                    Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
                }

                // Only host and encoded path go into the message, with no scheme, port or query.
                val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
                val failureMessage = buildString {
                    append("safeApiCall failed: ")
                    append(e.javaClass.simpleName)
                    if (url != null) append(" url=").append(url)
                    if (httpException != null) append(" code=").append(httpException.code())
                }
                CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

                // Client errors (4xx) are not reported as exceptions
                val reportAsException = httpException == null || httpException.code() !in 400 until 500

                CrashReportingHelper.addBreadcrumb(
                    "sdk.api",
                    "$operation failure",
                    "error",
                    "http",
                    buildMap<String, Any> {
                        put("op", operation)
                        put("duration_ms", duration)
                        put("exception", e.javaClass.simpleName)
                        // The breadcrumb caps the message at 512 characters; the captured
                        // exception below carries only its length.
                        e.message?.let { put("exception_message", it.take(512)) }
                        httpCode?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                    }
                )
                // Because of the 400 until 500 range, a 404 leaves only breadcrumbs, while a 503
                // or any throwable that is not an HttpException is also captured.
                if (reportAsException) CrashReportingHelper.captureException(
                    e,
                    buildMap<String, Any> {
                        put("op", operation)
                        put("duration_ms", duration)
                        put("exception_class", e.javaClass.name)
                        // Only the message length is sent here, not its text.
                        e.message?.let { put("exception_message_length", it.length) }
                        httpCode?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedBody?.let { put("http_error_body_length", it.length) }
                    }
                )
                // resolveError gets the original throwable and the uncapped body, and its result
                // supplies both the display message and the exception passed to the listener.
                ApiResponse.Error(resolveError(e, errorBody))
            }
            when (response) {
                is ApiResponse.Success -> {
                    // Logs the full items only when logging is switched on.
                    if (LoggerEnabler.enableLogs) Timber.d("GetReconciliations useCase: invoke: Success ${response.items}")
                    runOnMainThread {
                        listener.onGetReconciliationSuccess(response.items)
                    }
                }

                is ApiResponse.Error -> {
                    // Both callbacks run in one main-thread block, so onGetReconciliationFailure
                    // always comes before onWeldariaException.
                    runOnMainThread {
                        listener.onGetReconciliationFailure(
                            GetReconciliationFailure.GeneralFailure(
                                response.requestException.displayMessage
                            )
                        )
                        listener.onWeldariaException(response.requestException)
                    }
                }
            }
        }
    }

}
