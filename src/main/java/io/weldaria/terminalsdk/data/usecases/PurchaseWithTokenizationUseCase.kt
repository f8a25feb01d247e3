/*
 * Sends a purchase that charges a tokenized card against an intent, and reports the outcome to a
 * SendTransactionListener and to the shared UIStateManager transaction state. invoke first rejects
 * a malformed intent UUID or a blank tokenization id locally. It then builds the request body and
 * fetches the raw response text on the IO dispatcher from the service the ServerSwitcher currently
 * returns, logging breadcrumbs and crash reports around the call. The text is decoded in a
 * separate step, so a body that fails to parse still yields its status, giving three outcomes:
 * success, parse failure or error. Each outcome is delivered inside runOnMainThread, with the
 * listener callbacks before the UI state emission.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.PurchaseWithTokenization
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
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
 * Operation label used as the "op" value and inside the message text of every breadcrumb and crash
 * report below.
 */
private const val API_CALL = "api_call"

/**
 * Holds no per-call state; the switcher is asked for an API service afresh on every invocation.
 */
internal class PurchaseWithTokenizationUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>
) {
    /**
     * Returns nothing: results reach the caller only through the listener and UIStateManager. The
     * amount string is passed on unchecked.
     */
    suspend operator fun invoke(
        location: Location?,
        intentUUID: String,
        tokenizationID: String,
        amount: String,
        customerReferenceNumber: String? = null,
        surchargeAmount: Long? = null,
        taxPercentage: Long? = null,
        listener: SendTransactionListener
    ) {
        // Validity is whatever UUID.fromString accepts. On rejection both callbacks receive the
        // same message, and the UI transaction state is not touched.
        val isIntentValid = isValidUuid(intentUUID)
        if (!isIntentValid) {
            runOnMainThread {
                listener.onSendTransactionFailure(
                    SendTransactionFailure.TransactionFailure(
                        message = "Invalid intent UUID format, please check the transaction details."
                    )
                )
                listener.onWeldariaException(
                    WeldariaException.local("Invalid intent UUID format, please check the transaction details.")
                )
            }
            return
        }

        // isBlank treats both "" and whitespace-only ids as missing; this path, too, leaves the UI
        // state unchanged.
        val isTokenIDBlank = tokenizationID.isBlank()
        if (isTokenIDBlank) {
            runOnMainThread {
                listener.onSendTransactionFailure(
                    SendTransactionFailure.TransactionFailure(
                        message = "Tokenization id is required."
                    )
                )
                listener.onWeldariaException(
                    WeldariaException.local("Tokenization id is required.")
                )
            }
            return
        }

        // internalID is a fresh random UUID per invocation, so two calls with the same intent and
        // token still send different internal ids.
        val tokenization = PurchaseWithTokenization(
            tokenizationID = tokenizationID,
            intentID = intentUUID,
            internalID = UUID.randomUUID().toString(),
            amount = amount,
            location = location,
            customerReferenceNumber = customerReferenceNumber,
            surchargeAmount = surchargeAmount,
            taxPercentage = taxPercentage
        )

        // Wall-clock start, so duration_ms also covers the service lookup and the dispatcher
        // switch, not only the network time.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "api_call start",
            type = "http",
            data = mapOf("op" to API_CALL)
        )

        val response: ApiResponse<String> = try {
            // The raw variant returns the response body, and string() reads all of it into memory;
            // decoding is deferred to the parse stage below so the status can be recovered when
            // decoding fails.
            val items = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().purchaseWithTokenizationRaw(tokenization).string()
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$API_CALL success",
                type = "http",
                data = mapOf(
                    "op" to API_CALL,
                    "duration_ms" to duration
                )
            )
            ApiResponse.Success(items)
        } catch (requestException: Throwable) {
            // Throwable is caught broadly, so cancellation must be rethrown here; otherwise a
            // cancelled coroutine would be reported as a failed purchase to the listener.
            if (requestException is CancellationException) throw requestException
            val duration = System.currentTimeMillis() - startTime
            // For non-HTTP failures such as network errors these stay null, so the status, message
            // and body keys are simply omitted from the reports below.
            val httpException = requestException as? HttpException
            val statusCode = httpException?.code()
            val httpMessage = httpException?.message()
            // runCatching keeps a failure while reading the error body from escaping the catch
            // block; such a failure just yields a null body.
            val rawErrorBody = runCatching {
                (requestException as? HttpException)
                    ?.response()
                    ?.errorBody()
                    ?.string()
            }.getOrNull()
            // Only this truncated copy's length goes into the crash report; resolveError gets the
            // full body, because an OkHttp error body can be read only once and is consumed by the
            // string() call above.
            val errorBody = rawErrorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall")
                    .w(requestException, "API call failed: %s (%dms)", API_CALL, duration)
            }

            // Keeps only host and encoded path, so the scheme, port and query string never reach
            // the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url
            val fullEndpoint = url?.let { "${it.host}${it.encodedPath}" }
            CrashReportingHelper.addBreadcrumb(
                "http",
                buildString {
                    append("safeApiCall failed: ")
                    append(requestException::class.java.simpleName)
                    fullEndpoint?.let { append(" url=$it") }
                    httpException?.let { append(" code=${it.code()}") }
                },
                level = "ERROR"
            )

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$API_CALL failure",
                level = "error",
                type = "http",
                data = buildMap {
                    put("op", API_CALL)
                    put("duration_ms", duration)
                    put("exception", requestException::class.java.simpleName)
                    // The breadcrumb keeps the first 512 characters of the message; the captured
                    // exception below keeps only its length.
                    requestException.message?.let { put(
                        "exception_message", it.take(512)) }
                    statusCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )

            // This capture runs for every failure, 4xx included, and attaches the status and the
            // lengths of the message and truncated error body.
            CrashReportingHelper.captureException(
                requestException,
                buildMap {
                    put("op", API_CALL)
                    put("duration_ms", duration)
                    put("exception_class", requestException::class.java.name)
                    requestException.message?.let { put(
                        "exception_message_length", it.length) }
                    statusCode?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    errorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // Converts the failure, using the untruncated body, into the error type whose
            // messageError texts become the listener message later.
            val error = resolveError(requestException, rawErrorBody)
            ApiResponse.Error(error)
        }

        val parsed: StatusAwareApiResponse<PurchaseResponse> = when (val raw = response) {
            is ApiResponse.Success -> {
                val rawBody = raw.items
                // Read before decoding, so the status is still known if decoding throws; it is
                // null when the body has no status, shown as "missing" below.
                val rawStatus = extractRawStatus(rawBody)
                try {
                    val purchaseResponse = statusAwareJson.decodeFromString<PurchaseResponse>(rawBody)
                    StatusAwareApiResponse.Success(purchaseResponse)
                } catch (parseException: SerializationException) {
                    CrashReportingHelper.addBreadcrumb(
                        "sdk.api",
                        "$API_CALL parse_failure",
                        level = "warning",
                        type = "default",
                        data = mapOf(
                            "op" to API_CALL,
                            "raw_status" to (rawStatus ?: "missing"),
                            "exception" to parseException::class.java.simpleName,
                            "exception_message" to (parseException.message ?: "")
                        )
                    )
                    val message = "Status-aware parse failure for $API_CALL (status=${rawStatus ?: "missing"})"
                    CrashReportingHelper.captureMessage(
                        message,
                        if (isApprovedStatus(rawStatus)) "warning" else "error",
                        buildMap {
                            put("op", API_CALL)
                            put("raw_status", rawStatus ?: "missing")
                            // Unlike the failure path, which reports only a length, up to 2048
                            // characters of the success body itself go into this report.
                            put("raw_body", rawBody.take(2048))
                            put("exception", parseException::class.java.name)
                            put("exception_message", parseException.message ?: "")
                            put("approved_with_parse_error", isApprovedStatus(rawStatus))
                        }
                    )
                    StatusAwareApiResponse.ParseFailure(
                        rawStatus = rawStatus,
                        requestException = ParsingException(parseException)
                    )
                } catch (throwable: Throwable) {
                    // Any other decoding exception becomes a plain Error, with no status and no
                    // parse-failure report.
                    StatusAwareApiResponse.Error(resolveError(throwable))
                }
            }
            is ApiResponse.Error -> StatusAwareApiResponse.Error(raw.requestException)
        }

        when (parsed) {
            is StatusAwareApiResponse.Success -> {
                runOnMainThread {
                    // Completion is reported for every decoded response, declined statuses
                    // included; for a non-approved status the listener gets no failure callback,
                    // only the UI receives an Error state.
                    listener.onSendTransactionCompleted(parsed.item)
                    val status = parsed.item.status
                    if (!isApprovedStatus(status)) {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: $status")
                            )
                        )
                        return@runOnMainThread
                    }
                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                }
            }
            is StatusAwareApiResponse.ParseFailure -> {
                // Message format is "<error>, <solution>" using the English texts of the
                // ParsingException.
                val errorMessage =
                    parsed.requestException.messageError.error.english +
                    ", " +
                    parsed.requestException.messageError.solution.english
                runOnMainThread {
                    listener.onSendTransactionFailure(
                        SendTransactionFailure.TransactionFailure(message = errorMessage)
                    )
                    listener.onWeldariaException(parsed.requestException)
                    // When the server approved but the body could not be decoded, the listener
                    // still gets failure callbacks while the UI state follows the server status
                    // and shows Success.
                    if (isApprovedStatus(parsed.rawStatus)) {
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                    } else {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Exception("Transaction failed with status: ${parsed.rawStatus ?: "missing"}")
                            )
                        )
                    }
                }
            }
            is StatusAwareApiResponse.Error -> {
                runOnMainThread {
                    // Same "<error>, <solution>" format as the parse-failure case; here the
                    // identical text is also wrapped as the Error state's exception message.
                    val errorMessage =
                        parsed.requestException.messageError.error.english +
                        ", " +
                        parsed.requestException.messageError.solution.english
                    listener.onSendTransactionFailure(
                        SendTransactionFailure.TransactionFailure(message = errorMessage)
                    )
                    listener.onWeldariaException(parsed.requestException)
                    UIStateManager.transactionState.tryEmit(
                        UIStateManager.TransactionState.Error(Exception(errorMessage))
                    )
                }
            }
        }
    }

    /**
     * fromString throws IllegalArgumentException, or its subclass NumberFormatException, for
     * malformed input; both are caught here and mapped to false.
     */
    private fun isValidUuid(value: String): Boolean {
        return try {
            UUID.fromString(value)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
