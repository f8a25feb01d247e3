/*
 * Submits a QR refund to the transaction service and reports the outcome through a
 * QrRefundListener, with each callback wrapped in runOnMainThread. The invoke operator first
 * checks both UUIDs and the optional amount, then picks a flow by country. Both flows send the
 * same request through performQrRefund, which records timings, breadcrumbs and crash reports, and
 * turns a thrown exception into an ApiResponse.Error. The Turkey flow can also hand back a QR code
 * to display, or poll the refund status with PollQrStatusUseCase until it reaches a final state.
 * Failures go through handleError or notifyFailure, which call onQrRefundFailure and then
 * onWeldariaException.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.QrRefundRequest
import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import timber.log.Timber

/**
 * Holds no mutable state of its own. The default PollQrStatusUseCase shares the same
 * serverSwitcher, so polling reaches whichever server the refund request used.
 */
internal class QrRefundUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val pollQrStatusUseCase: PollQrStatusUseCase = PollQrStatusUseCase(serverSwitcher),
) {

    /**
     * Checks run in order and the first failure returns after one notifyFailure, so no request is
     * sent. transactionId, location and customerReferenceNumber are passed on without checks.
     */
    suspend operator fun invoke(
        originalIntentUUID: String,
        refundUUID: String,
        transactionId: String,
        country: Country,
        amount: String? = null,
        location: Location? = null,
        customerReferenceNumber: String? = null,
        qrRefundListener: QrRefundListener,
    ) {
        // isValidUuid only requires that UUID.fromString parses the value without throwing.
        if (!originalIntentUUID.isValidUuid()) {
            notifyFailure(qrRefundListener, "Invalid transaction UUID format, please check the transaction details.")
            return
        }
        if (!refundUUID.isValidUuid()) {
            notifyFailure(qrRefundListener, "Invalid refund UUID format, please check the refund details.")
            return
        }
        // A null amount skips this check and is sent as null. A value passes only if it parses and
        // its sign is 1: "10.50" passes, while "0", "-5" and "abc" fail because their sign is 0,
        // -1 or null.
        if (amount != null && amount.toBigDecimalOrNull()?.signum() != 1) {
            notifyFailure(qrRefundListener, "Amount must be a positive numeric string.")
            return
        }

        // Only Country.TR takes the flow that may return a QR code or poll. Every other country
        // gets a single request and one callback.
        when (country) {
            Country.TR -> invokeTurkeyFlow(originalIntentUUID, refundUUID, transactionId, amount, location, customerReferenceNumber, qrRefundListener)
            else -> invokeDirectFlow(originalIntentUUID, refundUUID, transactionId, amount, location, customerReferenceNumber, qrRefundListener)
        }
    }

    /**
     * Sends one request and ends with exactly one success or failure path, with no polling.
     */
    private suspend fun invokeDirectFlow(
        originalIntentUUID: String,
        refundUUID: String,
        transactionId: String,
        amount: String?,
        location: Location?,
        customerReferenceNumber: String?,
        listener: QrRefundListener,
    ) {
        when (
            val response = performQrRefund(
                originalIntentUUID, refundUUID, transactionId, amount, location, customerReferenceNumber,
            )
        ) {
            is ApiResponse.Success -> {
                if (LoggerEnabler.enableLogs) {
                    Timber.d("qrRefund success for originalIntentId=$originalIntentUUID refundIntentId=$refundUUID")
                }

                runOnMainThread {
                    // A Success whose result is null calls only onQrRefundFailure here.
                    // onWeldariaException is not called, unlike the Turkey flow, which uses
                    // notifyFailure for the same case.
                    response.items.result?.let(listener::onQrRefundSuccess)
                        ?: listener.onQrRefundFailure(QrRefundFailure.GeneralFailure("QR refund response is missing."))
                }
            }

            is ApiResponse.Error -> handleError(
                originalIntentUUID = originalIntentUUID,
                refundUUID = refundUUID,
                response = response,
                listener = listener,
            )
        }
    }

    /**
     * An accepted refund can end in one of three ways: a status that is already final, a QR code
     * for the customer to scan, or polling until the status settles.
     */
    private suspend fun invokeTurkeyFlow(
        originalIntentUUID: String,
        refundUUID: String,
        transactionId: String,
        amount: String?,
        location: Location?,
        customerReferenceNumber: String?,
        listener: QrRefundListener,
    ) {
        val response = performQrRefund(
            originalIntentUUID = originalIntentUUID,
            refundUUID = refundUUID,
            transactionId = transactionId,
            amount = amount,
            location = location,
            customerReferenceNumber = customerReferenceNumber,
        )

        // Errors go to handleError. Any other non-Success variant returns without calling the
        // listener.
        if (response !is ApiResponse.Success) {
            if (response is ApiResponse.Error) {
                handleError(originalIntentUUID, refundUUID, response, listener)
            }
            return
        }

        val resolved: QrStatusResponse = response.items.result ?: run {
            notifyFailure(listener, "QR refund response is missing.")
            return
        }

        if (LoggerEnabler.enableLogs) {
            Timber.d("qrRefund (TR) accepted for originalIntentId=$originalIntentUUID refundIntentId=$refundUUID status=${resolved.statusRaw}")
        }

        // Trimming means a QR code made only of whitespace counts as empty, so it leads to polling
        // instead of a QR callback.
        val qrCode = resolved.qrCode?.trim().orEmpty()

        // The branches are checked in order, so a final status is reported as success even if a QR
        // code is also present.
        when {
            resolved.status.isFinal() -> runOnMainThread { listener.onQrRefundSuccess(resolved) }
            qrCode.isNotEmpty() -> runOnMainThread {
                // If the response has no id, refundUUID is used as the id, and a missing amount
                // becomes an empty string.
                listener.onQrRefundQrCodeGenerated(
                    GeneratedQRCode(
                        qrCode,
                        resolved.transactionId,
                        resolved.id ?: refundUUID,
                        resolved.amount.orEmpty()
                    )
                )
            }
            else -> {
                // No QR code yet: wait for the refund to reach a final status
                when (val outcome = pollQrStatusUseCase(refundUUID)) {
                    is PollQrStatusUseCase.Outcome.Completed -> runOnMainThread {
                        // Completed, Failed and Expired all go to onQrRefundSuccess with the
                        // polled status, so the listener must read that status to tell a completed
                        // refund from a failed or expired one.
                        listener.onQrRefundSuccess(outcome.status)
                    }
                    is PollQrStatusUseCase.Outcome.Failed -> runOnMainThread {
                        listener.onQrRefundSuccess(outcome.status)
                    }
                    is PollQrStatusUseCase.Outcome.Expired -> runOnMainThread {
                        listener.onQrRefundSuccess(outcome.status)
                    }
                    // TimedOut goes through notifyFailure, so it calls both onQrRefundFailure and
                    // onWeldariaException with a local exception.
                    PollQrStatusUseCase.Outcome.TimedOut -> notifyFailure(listener, "QR refund timed out.")
                    is PollQrStatusUseCase.Outcome.Error -> runOnMainThread {
                        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(outcome.message))
                        // outcome.exception may be null. In that case a local exception is built
                        // from the same message, so onWeldariaException always fires.
                        listener.onWeldariaException(outcome.exception ?: WeldariaException.local(outcome.message))
                    }
                }
            }
        }
    }

    /**
     * Wraps the network call so callers get an ApiResponse. Ordinary exceptions are never thrown
     * out of it; only cancellation is rethrown.
     */
    private suspend fun performQrRefund(
        originalIntentUUID: String,
        refundUUID: String,
        transactionId: String,
        amount: String?,
        location: Location?,
        customerReferenceNumber: String?,
    ): ApiResponse<QrStatusEnvelope> {
        // Card-read times are reset to zero before transactionStartTime is set.
        PerformanceStats.cardReadStartTime = 0L
        PerformanceStats.cardReadEndTime = 0L
        PerformanceStats.transactionStartTime = System.currentTimeMillis()
        val op = "api_call"
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb("sdk.api", "$op start", type = "http", data = mapOf("op" to op))
        val response: ApiResponse<QrStatusEnvelope> = try {
            // The network call runs on Dispatchers.IO, and the suspend function resumes in the
            // caller's context afterwards.
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().qrRefund(
                    QrRefundRequest(
                        originalIntentUUID,
                        refundUUID,
                        transactionId,
                        amount,
                        customerReferenceNumber,
                        location,
                    )
                )
            }
            // Duration is measured from startTime: a call that starts at 1000 ms and returns at
            // 1350 ms records duration_ms 350.
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration),
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Cancellation is rethrown before any logging, so a cancelled refund records no
            // failure breadcrumb, returns no Error and leaves transactionEndTime unchanged.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // The error body is read only once and the same string is reused below. runCatching
            // turns a failure while reading it into null.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the copy whose length is sent to crash reporting is capped at 2048 characters.
            // resolveError receives the full body.
            val truncatedBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            // Only the host and encoded path are kept, so query parameters are left out of the
            // breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = buildString {
                append("safeApiCall failed: ").append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                if (httpException != null) append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400 until 500

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$op failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb copy of the message is capped at 512 characters. The captured
                    // exception below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            // The captured report holds the exception and the lengths of its message and body. The
            // message text itself goes only into the breadcrumb above.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedBody?.let { put("http_error_body_length", it.length) }
                },
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }
        // Set on both the success and the error path, after the try expression finishes.
        PerformanceStats.transactionEndTime = System.currentTimeMillis()
        return response
    }

    /**
     * Turns a resolved request error into two listener calls: the failure carries the exception's
     * displayMessage, and the exception itself goes to onWeldariaException.
     */
    private fun handleError(
        originalIntentUUID: String,
        refundUUID: String,
        response: ApiResponse.Error,
        listener: QrRefundListener,
    ) {
        if (LoggerEnabler.enableLogs) {
            Timber.d("qrRefund error for originalIntentId=$originalIntentUUID refundIntentId=$refundUUID: ${response.requestException.message}")
        }
        // onQrRefundFailure always fires before onWeldariaException, here and in notifyFailure.
        runOnMainThread {
            listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(response.requestException.displayMessage))
            listener.onWeldariaException(response.requestException)
        }
    }

    /**
     * Only COMPLETED, FAILED and EXPIRED count as final. Any other status leads to the QR code or
     * polling branches.
     */
    private fun QrStatusResponse.Status.isFinal(): Boolean =
        this == QrStatusResponse.Status.COMPLETED ||
            this == QrStatusResponse.Status.FAILED ||
            this == QrStatusResponse.Status.EXPIRED

    private fun String.isValidUuid(): Boolean = runCatching { UUID.fromString(this) }.isSuccess

    /**
     * Used for failures found locally, where no request exception exists, so
     * WeldariaException.local is built from the same message.
     */
    private fun notifyFailure(listener: QrRefundListener, message: String) {
        runOnMainThread {
            listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(message))
            listener.onWeldariaException(WeldariaException.local(message))
        }
    }
}
