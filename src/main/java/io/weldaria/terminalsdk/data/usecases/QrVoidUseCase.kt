/*
 * Voids a QR transaction on behalf of an SDK listener. It first checks that both intent ids are
 * UUIDs, then calls the void endpoint on the IO dispatcher through the server switcher. Any
 * non-cancellation failure becomes an ApiResponse.Error carrying the resolved exception. A success
 * body is tried first as a generated QR code and then as a status envelope. Every listener
 * callback runs inside runOnMainThread, and failures also leave crash-reporting breadcrumbs.
 * Nothing is kept between calls except the Json configuration.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.data.dto.TerminalSDKQRCodeVoid
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import retrofit2.HttpException
import timber.log.Timber
import java.util.UUID

/**
 * Use case for voiding a QR code transaction.
 *
 * Handles the void API call and parses the response as either
 * GeneratedQRCode or QrStatusResponse.
 */
internal class QrVoidUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {

    /**
     * Ignoring unknown keys lets the same response body be tried against two different DTO shapes
     * without failing on fields that only the other shape has.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend operator fun invoke(
        request: TerminalSDKQRCodeVoid,
        qrVoidListener: QrVoidListener
    ) {
        // Validation happens before any network work and returns early. If both ids are malformed,
        // only the intentId message reaches the listener. For example, "abc" makes UUID.fromString
        // throw, so isUuid returns false.
        if (!isUuid(request.intentId)) {
            reportFailure(
                qrVoidListener,
                "Invalid intent UUID format, please check the void details."
            )
            return
        }
        if (!isUuid(request.originalIntentId)) {
            reportFailure(
                qrVoidListener,
                "Invalid original intent UUID format, please check the transaction details."
            )
            return
        }

        // API call with timing breadcrumbs and crash reporting on failure
        val operation = "api_call"
        // This is a wall-clock start time. The success and failure breadcrumbs both measure
        // duration_ms from it.
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )
        // Every throwable but cancellation from the call or the IO switch ends up as ApiResponse.Error, so the
        // listener always gets exactly one outcome.
        val response: ApiResponse<JsonElement> = try {
            val items = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on every call, so the void goes to
                // whichever service the switcher returns at that moment.
                serverSwitcher.getApiService().qrVoid(request)
            }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to duration)
            )
            ApiResponse.Success(items)
        } catch (e: Throwable) {
            // Rethrowing lets the coroutine cancel normally. In that case no listener callback
            // fires and nothing is breadcrumbed as a failure.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - start
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw. runCatching turns that into null so that
            // the original failure is still reported and resolved.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length goes to the crash report gets the 2048-character cut;
            // resolveError still receives the full body.
            val truncatedBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
            }
            // Only the host and encoded path are kept, so query parameters never reach the
            // breadcrumb text.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")
            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400..499
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message, while the
                    // captured exception below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", operation)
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

        when (response) {
            is ApiResponse.Success -> {
                if (LoggerEnabler.enableLogs) {
                    Timber.d("qrVoid success for originalIntentId=${request.originalIntentId} voidIntentId=${request.intentId}")
                }
                runOnMainThread {
                    // The parsed JsonElement is turned back into a string so the same body can be
                    // decoded into each candidate type in turn.
                    val jsonString = json.encodeToString<JsonElement>(response.items)
                    // Any decoding failure becomes null here, which sends the body on to the
                    // status-envelope attempt instead of throwing on the main thread.
                    val qrCode = runCatching<GeneratedQRCode> {
                        json.decodeFromString<GeneratedQRCode>(jsonString)
                    }.getOrNull()
                    if (qrCode != null) {
                        // Ids missing from the returned QR code fall back to the void request's
                        // intentId, so the copy handed to the listener always has both fields set.
                        val transactionId = qrCode.transactionId ?: request.intentId
                        val intentId = qrCode.intentId ?: request.intentId
                        qrVoidListener.onQrVoidQrCodeGenerated(
                            qrCode.copy(
                                transactionId = transactionId,
                                intentId = intentId
                            )
                        )
                    } else {
                        // This is the second attempt. A body that fails this decode, or whose
                        // envelope has a null result, ends in the "response is missing" failure,
                        // so the success branch always produces exactly one callback.
                        val qrResponse = runCatching<QrStatusResponse?> {
                            json.decodeFromString<QrStatusEnvelope>(jsonString).result
                        }.getOrNull()
                        if (qrResponse != null) {
                            qrVoidListener.onQrVoidSuccess(qrResponse)
                        } else {
                            qrVoidListener.onQrVoidFailure(
                                QrVoidFailure.GeneralFailure("QR void response is missing.")
                            )
                        }
                    }
                }
            }

            is ApiResponse.Error -> {
                if (LoggerEnabler.enableLogs) {
                    Timber.d("qrVoid error for originalIntentId=${request.originalIntentId} voidIntentId=${request.intentId}: ${response.requestException.message}")
                }
                // The failure callback fires before onWeldariaException, in the same order as
                // reportFailure, and both run on the main thread.
                runOnMainThread {
                    qrVoidListener.onQrVoidFailure(
                        QrVoidFailure.GeneralFailure(response.requestException.displayMessage)
                    )
                    qrVoidListener.onWeldariaException(response.requestException)
                }
            }
        }
    }

    /**
     * Any string that UUID.fromString rejects with IllegalArgumentException is mapped to false
     * instead of propagating.
     */
    private fun isUuid(value: String): Boolean {
        return try {
            UUID.fromString(value)
            true
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    /**
     * This sends the same pair of callbacks as the error branch, but the exception is a local
     * WeldariaException built from the given message. No network call or breadcrumb is involved.
     */
    private fun reportFailure(qrVoidListener: QrVoidListener, message: String) {
        runOnMainThread {
            qrVoidListener.onQrVoidFailure(QrVoidFailure.GeneralFailure(message))
            qrVoidListener.onWeldariaException(WeldariaException.local(message))
        }
    }
}
