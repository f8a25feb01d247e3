/*
 * Sends a refund-void request for an earlier refund identified by a UUID, then reports the outcome
 * both to a RefundVoidListener and to the shared UIStateManager transaction state. invoke first
 * validates the UUID locally and stops early if it does not parse. Otherwise it builds a
 * SendTransactionVoid2 and calls refundVoid2 on the IO dispatcher. Every attempt leaves
 * CrashReportingHelper breadcrumbs, and failures are turned into an ApiResponse.Error through
 * resolveError. Listener callbacks and state emissions are wrapped in runOnMainThread in every
 * path.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.SendTransactionVoid2
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber
import java.util.UUID

/**
 * Holds only the server switcher, and getApiService is asked for an API service on every
 * invocation rather than once.
 */
class RefundVoidUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        refundUUID: String,
        customerReferenceNumber: String,
        refundVoidListener: RefundVoidListener,
        afterPin: Boolean
    ) {
        // A malformed UUID returns before any network call or breadcrumb. The listener gets a
        // failure and a local WeldariaException, and the state gets an Error carrying the same
        // message.
        if (!isValidUUID(refundUUID)) {
            val message = "Invalid refund UUID format, please check the refund details."
            emitGeneralFailure(refundVoidListener, message)
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(Exception(message))
            )
            return
        }

        val operation = "api_call"
        // The start time is taken before switching to the IO dispatcher, so the reported duration
        // includes the dispatch as well as the request.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )

        val result: ApiResponse<IntentResponseTurkey> = try {
            // withContext returns whatever refundVoid2 returns, and any exception thrown inside it
            // propagates to the catch below.
            val items = withContext(Dispatchers.IO) {
                val api = serverSwitcher.getApiService()
                // The third argument is a new random UUID on every call, so two calls for the same
                // refundUUID send different values in that position.
                val stv = SendTransactionVoid2(
                    readerEnvelope,
                    location,
                    UUID.randomUUID().toString(),
                    refundUUID,
                    customerReferenceNumber
                )
                api.refundVoid2(stv)
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to durationMs)
            )
            ApiResponse.Success(items)
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the coroutine stop normally instead of being turned
            // into an Error result and reported as a crash.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so runCatching turns that case into null
            // and the failure handling still finishes.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // The 2048-character cap applies only to the copy whose length goes into the
            // crash-report extra. resolveError still receives the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, durationMs)
            }

            // Only the host and encoded path are kept, so any query string stays out of the
            // breadcrumb; the value is null for non-HTTP throwables.
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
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
            val reportException = if (httpException != null) {
                val code = httpException.code()
                // Only statuses outside 400–499 are reported. For example, 404 is skipped and
                // 503 is reported. Non-HTTP throwables are reported in the else branch.
                code < 400 || code >= 500
            } else {
                true
            }

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message. The captured
                    // exception extras below carry only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The breadcrumbs above are recorded for every failure, while captureException runs
            // only when reportException is true.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }

        // Both branches finish on the main thread, so listeners may touch UI directly.
        when (result) {
            is ApiResponse.Success -> runOnMainThread {
                refundVoidListener.onRefundVoidCompleted(result.items)
                // Any status other than exactly "approved" still calls onRefundVoidCompleted but
                // emits an Error state. For example, "declined" yields "Transaction failed with
                // status: declined".
                if (result.items.status == "approved") {
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Success
                    )
                } else {
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(Exception("Transaction failed with status: ${result.items.status}"))
                    )
                }
            }

            is ApiResponse.Error -> runOnMainThread {
                // The listener first receives the display message as a general failure, then the
                // full exception. The state Error uses the English error text instead of the
                // display message.
                refundVoidListener.onRefundVoidFailure(
                    RefundTransactionFailure.GeneralFailure(result.requestException.displayMessage)
                )
                refundVoidListener.onWeldariaException(result.requestException)
                UIStateManager.transactionState.tryEmit(
                    UIStateManager.TransactionState.Error(Exception(result.requestException.messageError.error.english))
                )
            }
        }
    }

    /**
     * Returns true only when UUID.fromString accepts the string. For example, "not-a-uuid" throws
     * IllegalArgumentException and yields false.
     */
    fun isValidUUID(uuid: String): Boolean {
        return try {
            UUID.fromString(uuid)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * Mirrors the API error path with the same two callbacks, but wraps the message in a locally
     * created WeldariaException and leaves the state emission to the caller.
     */
    private fun emitGeneralFailure(
        listener: RefundVoidListener,
        message: String
    ) {
        runOnMainThread {
            listener.onRefundVoidFailure(
                RefundTransactionFailure.GeneralFailure(message)
            )
            listener.onWeldariaException(WeldariaException.local(message))
        }
    }
}
