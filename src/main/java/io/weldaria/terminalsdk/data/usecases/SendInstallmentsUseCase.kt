/*
 * Sends an installments purchase request for a card-reader transaction, then reports the outcome
 * to the caller's installments listener, the shared transaction listener and the reader UI state
 * flow. The single suspend invoke first checks the UUID, then fetches the raw response body on the
 * IO dispatcher and records timing breadcrumbs. It parses the body separately, keeping the raw
 * status when decoding fails. Each of the three parse outcomes (success, parse failure and error)
 * is dispatched to the listeners. The Boolean result tells the caller whether to collect a PIN and
 * resend.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.InstallmentsIntent
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import retrofit2.HttpException
import timber.log.Timber
import java.util.UUID

/**
 * Holds the server switcher used to pick the API service for each call, and the transaction
 * listener that receives the SDK-wide success or error callback alongside the per-call
 * installments listener.
 */
internal class SendInstallmentsUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {
    /**
     * Returns true only when the server reports that a PIN is required and pinRetryCount is
     * non-null and below 3. For example, 2 gives true and 3 gives false. Every other path returns
     * false, including a completed transaction, so the result is not a success flag. afterPin is
     * only logged.
     */
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        uuid: String,
        numberOfInstallments: Int,
        customerReferenceNumber: String?,
        installmentsListener: InstallmentsListener,
        afterPin: Boolean,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int? = 0
    ): Boolean {
        // The start time is set before validation, so an invalid UUID still overwrites the
        // previous transaction's start mark without setting an end mark.
        PerformanceStats.transactionStartTime = System.currentTimeMillis()
        try {
            // Used only as a format check; the parsed value is discarded and the original string
            // is sent as the request id.
            UUID.fromString(uuid)
        } catch (e: IllegalArgumentException) {
            runOnMainThread {
                installmentsListener.onInstallmentsFailure(
                    SendTransactionFailure.TransactionFailure(
                        "Invalid UUID format, please check the transaction details."
                    )
                )
                installmentsListener.onWeldariaException(
                    WeldariaException.local("Invalid UUID format, please check the transaction details.")
                )
                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception("Invalid UUID format, please check the transaction details.")))
            }
            // Stops before any network call, so neither breadcrumbs nor the transaction listener
            // see an invalid id.
            return false
        }

        // The caller's uuid becomes the request id, while internalID is a fresh random UUID on
        // every invocation, so a PIN resend gets a new internalID.
        val intent = InstallmentsIntent(
            envelope = readerEnvelope,
            location = location,
            id = uuid,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = isPinRequired,
            internalID = UUID.randomUUID().toString(),
            numberOfInstallments = numberOfInstallments
        )

        // The same op label tags every breadcrumb and crash report below, so the start, success,
        // failure and parse_failure events can be matched.
        val op = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )

        // Fetch the raw body, recording breadcrumbs and crash reports on failure
        val raw: ApiResponse<String> = try {
            // The body is read as a string inside the IO context, so both the network call and the
            // body read stay off the caller's dispatcher.
            val body = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().sendInstallmentsRaw(intent).string()
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(body)
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation is not turned into an
            // ApiResponse.Error and reported as an API failure.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body is wrapped in runCatching, so a failure while reading it
            // leaves errorBody null instead of escaping this catch block.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Crash reports get the length of at most 2048 characters, but resolveError receives
            // the full body.
            val truncatedErrorBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }
            // Only the host and encoded path go into the summary, so query strings are not
            // included in the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")
            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The crash report records only the lengths of the exception message and error body,
            // not their text, while the failure breadcrumb above keeps up to 512 characters of the
            // message.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // Every non-cancellation failure becomes an Error value, so the code below handles
            // network and HTTP failures through the same path.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        // Parse the body, keeping the raw status when parsing fails
        val response: StatusAwareApiResponse<PurchaseResponse> = when (raw) {
            is ApiResponse.Success -> {
                val body = raw.items
                // The status is extracted from the raw text before decoding, so it is still
                // available if full decoding of PurchaseResponse throws.
                val rawStatus = extractRawStatus(body)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<PurchaseResponse>(body))
                } catch (e: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api",
                        "$op parse_failure",
                        "warning",
                        "default",
                        mapOf(
                            "op" to op,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to e.javaClass.simpleName,
                            "exception_message" to (e.message ?: "")
                        )
                    )
                    // Severity depends on the raw status: an approved transaction that failed to
                    // parse is logged as a warning, and any other status, including a missing one,
                    // as an error.
                    CrashReportingHelper.captureMessage(
                        "Status-aware parse failure for $op (status=${rawStatus ?: "missing"})",
                        if (rawStatus.isApprovedStatus()) "warning" else "error",
                        mapOf(
                            "op" to op,
                            "raw_status" to (rawStatus ?: "missing"),
                            "raw_body" to body.take(2048),
                            "exception" to e.javaClass.name,
                            "exception_message" to (e.message ?: ""),
                            "approved_with_parse_error" to rawStatus.isApprovedStatus()
                        )
                    )
                    // Only SerializationException yields ParseFailure; any other exception from
                    // decoding falls to the next catch and loses the raw status.
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> StatusAwareApiResponse.Error(raw.requestException)
        }

        // Each branch stamps transactionEndTime before notifying anyone, so the end time is set
        // even on the paths that return early.
        when (response) {
            is StatusAwareApiResponse.Success<PurchaseResponse> -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                // When the server asks for a PIN, this branch can return before any listener or UI
                // state is notified, leaving the caller to collect the PIN and invoke again.
                if (response.item.details.pinRequired) {
                    Timber.d("Installments require PIN, afterPin: $afterPin")
                    // A null pinRetryCount skips the retry logic, and the response is then handled
                    // as a completed transaction even though a PIN was requested.
                    pinRetryCount?.let {
                        if (pinRetryCount < 3) {
                            Timber.d("Pin retry count is less than 3, returning true to ask for pin")
                            return true
                        } else {
                            Timber.d("Pin retry count is 3 or more, returning false to not ask for pin")
                            runOnMainThread {
                                installmentsListener.onInstallmentsFailure(
                                    SendTransactionFailure.TransactionFailure(
                                        "Pin retry count exceeded, please try again later."
                                    )
                                )
                                installmentsListener.onWeldariaException(
                                    WeldariaException.local("Pin retry count exceeded, please try again later.")
                                )
                                UIStateManager.transactionState.tryEmit(
                                    UIStateManager.TransactionState.Error(Exception("Pin retry count exceeded, please try again later."))
                                )
                            }
                            // At the retry limit the transaction listener is not called; only the
                            // installments listener and UI state get the error.
                            return false
                        }
                    }
                }
                // The UI state follows an exact match on the status text "approved", but the
                // installments listener receives the full response whatever the status is.
                runOnMainThread {
                    // Check the status and emit appropriate state
                    if (response.item.status == "approved") {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${response.item.status}")
                            )
                        )
                    }
                    installmentsListener.onInstallmentsCompleted(response.item)
                }
                // Called for any decoded response, including one whose status is not approved, so
                // this listener signals a completed call rather than an approval.
                txListener.onTransactionSuccess()
            }

            is StatusAwareApiResponse.ParseFailure -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                // The cast repeats the smart cast from the when branch and gives the same object
                // as response.
                val serializationError = response as StatusAwareApiResponse.ParseFailure
                val message = serializationError.requestException.displayMessage

                // An approved raw status means the payment went through even though the body could
                // not be decoded. The UI and transaction listener therefore report success, while
                // the installments listener still gets a failure and the parsing exception,
                // because no PurchaseResponse is available.
                if (serializationError.rawStatus.isApprovedStatus()) {
                    Timber.d("Serialization error with approved status, emitting success state")
                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                        installmentsListener.onInstallmentsFailure(
                            SendTransactionFailure.TransactionFailure(message)
                        )
                        installmentsListener.onWeldariaException(response.requestException)
                    }
                    txListener.onTransactionSuccess()
                } else {
                    // The literal "missing" fills in for a null status so the error text stays
                    // readable, matching the fallback used in the breadcrumbs above.
                    val status = serializationError.rawStatus ?: "missing"
                    val errorState = Exception("Transaction failed with status: $status")

                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(errorState))
                        installmentsListener.onInstallmentsFailure(
                            SendTransactionFailure.TransactionFailure(message)
                        )
                        installmentsListener.onWeldariaException(response.requestException)
                    }
                    // The transaction listener gets both the SDK exception and a plain Exception
                    // that carries the status text, in that order.
                    txListener.onWeldariaException(response.requestException)
                    txListener.onTransactionError(errorState)
                }

                return false
            }

            is StatusAwareApiResponse.Error -> {
                PerformanceStats.transactionEndTime = System.currentTimeMillis()
                val message = response.requestException.displayMessage
                runOnMainThread {
                    // The UI error carries the English error text from the resolved exception,
                    // while the listeners get displayMessage, so the two can show different text.
                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception(response.requestException.messageError.error.english)))
                    installmentsListener.onInstallmentsFailure(
                        SendTransactionFailure.TransactionFailure(message)
                    )
                    installmentsListener.onWeldariaException(response.requestException)
                }
                // Unlike the success path, both error paths notify the transaction listener
                // outside runOnMainThread, on whatever context invoke was called from.
                txListener.onWeldariaException(response.requestException)
                txListener.onTransactionError(Exception(message))
                return false
            }
        }
        // Reached only after the success branch; the failure branches return earlier, and the
        // PIN-required case with fewer than 3 retries returns true.
        return false
    }
}
