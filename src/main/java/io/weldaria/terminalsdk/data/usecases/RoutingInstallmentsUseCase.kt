/*
 * Sends a routing-installments request for a RoutingSession and turns the outcome into listener
 * callbacks and UI transaction state. The invoke method first checks that the intent id is a UUID.
 * It then builds a request with a fresh transaction id and fetches the raw response body on the IO
 * dispatcher, recording crash-reporting breadcrumbs either way. Decoding is split in two: the
 * status is read from the raw text first, so a body that fails to decode can still be judged
 * approved or not. The Boolean result is true only when the server asks for a PIN and fewer than
 * three retries have been used; every other path notifies listeners and returns false.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.RoutingSession
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RoutingExecuteRequest
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

import retrofit2.HttpException

import timber.log.Timber

/**
 * Holds the API source and a listener for the overall transaction outcome; the per-call
 * SendTransactionListener is passed to invoke separately, so one instance can serve many calls.
 */
internal class RoutingInstallmentsUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {

    /**
     * Runs one routing-installments attempt. A true result tells the caller to collect a PIN and
     * call again, presumably with a higher pinRetryCount. A false result means the outcome was
     * already delivered, except when onIntermediatePurchaseResponse returns HANDLED or FAILED. In
     * that case nothing is emitted here and the callback's owner is responsible for it.
     */
    suspend operator fun invoke(
        session: RoutingSession,
        selectedAcquirerTerminalId: String,
        customerReferenceNumber: String? = null,
        sendTransactionListener: SendTransactionListener,
        pinRequested: Boolean? = null,
        pinRetryCount: Int = 0,
        numberOfInstallments: Int? = null,
        onIntermediatePurchaseResponse: ((PurchaseResponse) -> SendTransactionUseCase.IntermediatePurchaseResponseAction)? = null,
    ): Boolean {
        // The start time is set before validation, so a rejected intent id still overwrites it
        // while the end time stays unchanged.
        PerformanceStats.transactionStartTime = System.currentTimeMillis()

        try {
            // The parsed value is discarded; the call only rejects intent ids that UUID.fromString
            // cannot parse.
            UUID.fromString(session.intentId)
        } catch (e: IllegalArgumentException) {
            // The failure listener, the exception listener and the UI state flow all receive the
            // same message, and they do so on the main thread.
            runOnMainThread {
                val transactionFailure = SendTransactionFailure.TransactionFailure(
                    "Invalid UUID format, please check the transaction details."
                )
                sendTransactionListener.onSendTransactionFailure(transactionFailure)
                sendTransactionListener.onWeldariaException(WeldariaException.local("Invalid UUID format, please check the transaction details."))
                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception("Invalid UUID format, please check the transaction details.")))
            }
            return false
        }

        // Each call creates a new random transactionId, so a PIN retry is sent as a different
        // transaction id for the same intent. For pinRequested, an explicit value wins. When it is
        // null, pinCaptured = true gives true and pinCaptured = false gives null, so false is
        // never sent from the session.
        val request = RoutingExecuteRequest(
            intentId = session.intentId,
            transactionId = UUID.randomUUID().toString(),
            envelope = session.envelope,
            location = session.location,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = pinRequested ?: session.pinCaptured.takeIf { it },
            selectedAcquirerTerminalId = selectedAcquirerTerminalId,
            numberOfInstallments = numberOfInstallments,
        )

        // This op label tags every breadcrumb and crash report below, and startTime is the base
        // for each duration_ms.
        val op = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api", "$op start",
            type = "http",
            data = mapOf("op" to op)
        )

        val apiResponse: ApiResponse<String> = try {
            // The body is read as a string instead of a typed object, so its status can still be
            // extracted when full decoding fails.
            val rawBody = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().routingInstallmentsRaw(request).string()
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(rawBody)
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so that catching Throwable does not turn it into
            // an error response.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so runCatching turns that into null. The
            // body is also null whenever the failure is not an HttpException.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the copy whose length is sent to crash reporting is capped at 2048 chars;
            // resolveError still gets the full body.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // Only the host and encoded path are kept, so the query string does not reach the
            // breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                httpException?.let { append(" code=").append(it.code()) }
            }
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")

            CrashReportingHelper.addBreadcrumb(
                "sdk.api", "$op failure", "error", "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The exception message in the breadcrumb is capped at 512 characters.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // 4xx responses are not reported as exceptions
            if (httpException == null || httpException.code() !in 400..499) {
                // For example, a 404 only leaves breadcrumbs, while a 500 or an exception without
                // an HTTP response is also captured as an exception.
                CrashReportingHelper.captureException(
                    e,
                    buildMap<String, Any> {
                        put("op", op)
                        put("duration_ms", duration)
                        put("exception_class", e.javaClass.name)
                        // Only the lengths of the message and error body are attached here, not
                        // their text.
                        e.message?.let { put("exception_message_length", it.length) }
                        httpStatus?.let { put("http_status", it) }
                        httpMessage?.let { put("http_message", it) }
                        truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                    }
                )
            }
            // The failure is carried forward as ApiResponse.Error, so the decoding step below
            // treats it the same as any other error.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        val response: StatusAwareApiResponse<PurchaseResponse> = when (apiResponse) {
            is ApiResponse.Success -> {
                val rawBody = apiResponse.items
                // The status is pulled from the raw text before decoding; a missing status becomes
                // null and is reported as "missing".
                val rawStatus = extractRawStatus(rawBody)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<PurchaseResponse>(rawBody))
                } catch (e: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api", "$op parse_failure", "warning", "default",
                        mapOf(
                            "op" to op,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to e.javaClass.simpleName,
                            "exception_message" to (e.message ?: ""),
                        )
                    )
                    // Severity depends on the raw status. An approved status that failed to decode
                    // is logged as a warning, and any other status, or a missing one, as an error.
                    // The first 2048 characters of the body are attached.
                    CrashReportingHelper.captureMessage(
                        "Status-aware parse failure for $op (status=${rawStatus ?: "missing"})",
                        if (isApprovedStatus(rawStatus)) "warning" else "error",
                        mapOf(
                            "op" to op,
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to rawBody.take(2048),
                            "exception" to e.javaClass.name,
                            "exception_message" to (e.message ?: ""),
                            "approved_with_parse_error" to isApprovedStatus(rawStatus),
                        )
                    )
                    // The raw status is kept with the parse failure so the branch below can still
                    // decide between approved and failed.
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    // Any failure other than a serialization error during decoding becomes a plain
                    // Error instead of a ParseFailure.
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> StatusAwareApiResponse.Error(apiResponse.requestException)
        }

        return when (response) {
            is StatusAwareApiResponse.Success -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                val purchaseResponse: PurchaseResponse = response.item
                // Here pinRetryCount values 0, 1 and 2 return true so the caller can prompt for a
                // PIN. At 3 or more, the PIN-exceeded failure is emitted. The end time has already
                // been recorded in both cases.
                if (purchaseResponse.details.pinRequired) {
                    Timber.tag("RoutingInstallmentsUseCase").d("Routing installments requires PIN, intentId=%s", session.intentId)
                    if (pinRetryCount < 3) {
                        return true
                    }
                    runOnMainThread {
                        sendTransactionListener.onSendTransactionFailure(
                            SendTransactionFailure.TransactionFailure(
                                "Pin retry count exceeded, please try again later."
                            )
                        )
                        sendTransactionListener.onWeldariaException(WeldariaException.local("Pin retry count exceeded, please try again later."))
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception("Pin retry count exceeded, please try again later.")))
                    }
                    false
                } else {
                    // With no callback, or with an action other than HANDLED or FAILED, the
                    // response goes on to the normal completion path.
                    val action = onIntermediatePurchaseResponse?.invoke(purchaseResponse)
                    if (action == SendTransactionUseCase.IntermediatePurchaseResponseAction.HANDLED ||
                        action == SendTransactionUseCase.IntermediatePurchaseResponseAction.FAILED
                    ) {
                        false
                    } else {
                        runOnMainThread {
                            // The UI state depends on the exact status string "approved". The
                            // completion listener receives the response in both cases.
                            if (purchaseResponse.status != "approved") {
                                UIStateManager.transactionState.tryEmit(
                                    UIStateManager.TransactionState.Error(
                                        Exception(
                                            "Transaction failed with status: ${purchaseResponse.status}"
                                        )
                                    )
                                )
                            } else {
                                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                            }
                            sendTransactionListener.onSendTransactionCompleted(purchaseResponse)
                        }
                        // This is called on the coroutine's current thread, not inside
                        // runOnMainThread, and it fires for any decoded status.
                        txListener.onTransactionSuccess()
                        false
                    }
                }
            }

            is StatusAwareApiResponse.ParseFailure -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                // The listener message joins the English error text and the English solution with
                // a comma.
                val error = "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                // When the status is approved but the body failed to decode, the UI shows success
                // and txListener reports success. The per-call listener still gets a failure with
                // the parsing exception, because no PurchaseResponse is available.
                if (isApprovedStatus(response.rawStatus)) {
                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                        sendTransactionListener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(error))
                        sendTransactionListener.onWeldariaException(response.requestException)
                    }
                    txListener.onTransactionSuccess()
                    false
                } else {
                    // A missing status appears in the message as "missing".
                    val exception = Exception("Transaction failed with status: ${response.rawStatus ?: "missing"}")
                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(exception))
                        sendTransactionListener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(error))
                        sendTransactionListener.onWeldariaException(response.requestException)
                    }
                    // txListener gets both the parsing exception and a generic exception naming
                    // the status.
                    txListener.onWeldariaException(response.requestException)
                    txListener.onTransactionError(exception)
                    false
                }
            }

            is StatusAwareApiResponse.Error -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                val error = "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                runOnMainThread {
                    // The UI error shows only the English error text, while the listeners get the
                    // error and solution joined together.
                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception(response.requestException.messageError.error.english)))
                    sendTransactionListener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(error))
                    sendTransactionListener.onWeldariaException(response.requestException)
                }
                txListener.onWeldariaException(response.requestException)
                txListener.onTransactionError(Exception(error))
                false
            }
        }
    }
}
