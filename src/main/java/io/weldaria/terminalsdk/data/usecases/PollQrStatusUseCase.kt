package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusRequest
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Polls the BE `qr-status` endpoint until the QR's lifecycle reaches a terminal
 * state, polling gives up after repeated failures, or the 120s budget is exhausted.
 *
 * Polling cadence (relative to the start of the call):
 * - before [SHORT_POLL_THRESHOLD_MS] — one poll every [LONG_POLL_INTERVAL_MS].
 * - from [SHORT_POLL_THRESHOLD_MS] on — one poll every [SHORT_POLL_INTERVAL_MS].
 * - once [WAITING_FOR_STATUS_TIMEOUT_MS] has passed, [Event.WaitingForStatus]
 *   is emitted a single time.
 * - `≥120s` — terminate with [Outcome.TimedOut].
 *
 * Error responses and responses without a result share one retry counter.
 * Each one emits [Event.Retrying]; the third in a row ends polling with an
 * [Outcome.Error], otherwise the next poll follows an exponential backoff
 * (starting at 250ms) plus [SHORT_POLL_INTERVAL_MS]. A non-terminal status
 * resets the counter and the backoff.
 *
 * @param serverSwitcher injected API server selector; the API service is
 *        resolved again on every poll.
 */
internal class PollQrStatusUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {

    suspend operator fun invoke(
        intentId: String,
        listener: Listener = PollQrStatusUseCaseNoOpListener,
    ): Outcome {
        val startTime = System.currentTimeMillis()
        val timeoutAt = startTime + TOTAL_TIMEOUT_MS
        var waitingForStatusNotified = false
        var retries = 0
        var backoffMs = INITIAL_BACKOFF_MS

        // The timeout is checked only when an iteration starts. A poll begun just before 120s,
        // plus the wait after it, can run past the limit.
        while (currentCoroutineContext().isActive && System.currentTimeMillis() < timeoutAt) {
            val elapsed = System.currentTimeMillis() - startTime

            // Checked before the poll, so the event fires on the first iteration starting at or
            // after 90s, and only once per call.
            if (!waitingForStatusNotified && elapsed >= WAITING_FOR_STATUS_TIMEOUT_MS) {
                waitingForStatusNotified = true
                listener.onEvent(Event.WaitingForStatus)
            }

            when (val response = safeQrStatusCall(intentId)) {

                is ApiResponse.Error -> {
                    retries++
                    listener.onEvent(Event.Retrying)
                    if (LoggerEnabler.enableLogs) {
                        Timber.tag("QRCheck")
                            .d("qr-status error: ${response.requestException.message}")
                    }
                    // This counter is shared with missing-result responses, so any mix of three
                    // consecutive failures ends polling. A non-terminal or unknown status in
                    // between resets it.
                    if (retries >= MAX_API_ERROR_RETRIES) {
                        val message = response.requestException.messageError.error.english
                            ?: "qr-status request failed"
                        return Outcome.Error(
                            message = message,
                            exception = response.requestException,
                        )
                    }
                    // Each failure waits backoff plus 5s: 5250ms after the first and 5500ms after
                    // the second. The third failure returns before waiting.
                    delay(backoffMs)
                    backoffMs *= 2
                    delay(SHORT_POLL_INTERVAL_MS)
                    // Skips the phase delay below so a failure is not also charged the regular
                    // interval.
                    continue
                }

                is ApiResponse.Success -> {
                    val qrInfo = response.items.result
                    if (qrInfo == null) {
                        retries++
                        listener.onEvent(Event.Retrying)
                        if (retries >= MAX_MISSING_QR_INFO_RETRIES) {
                            return Outcome.Error(message = "qr-status response missing result")
                        }
                        delay(backoffMs)
                        backoffMs *= 2
                        delay(SHORT_POLL_INTERVAL_MS)
                        continue
                    } else {
                        when (qrInfo.status) {
                            QrStatusResponse.Status.ENQUIRING,
                            QrStatusResponse.Status.PROCESSING -> {
                                // A valid status clears the failure state, so only consecutive
                                // failures count toward the limit.
                                retries = 0
                                backoffMs = INITIAL_BACKOFF_MS
                                listener.onEvent(Event.StatusUpdated(qrInfo))
                            }
                            QrStatusResponse.Status.COMPLETED ->
                                return Outcome.Completed(qrInfo)
                            QrStatusResponse.Status.FAILED ->
                                return Outcome.Failed(qrInfo)
                            QrStatusResponse.Status.EXPIRED ->
                                return Outcome.Expired(qrInfo)
                            else -> {
                                // Unknown status: reset the retry state and poll
                                // again on the regular cadence.
                                retries = 0
                                backoffMs = INITIAL_BACKOFF_MS
                            }
                        }
                    }
                }
            }

            // The phase uses the time after the poll returns, so a slow call can move the next
            // wait into the 5s phase. With fast calls, polls start near 0, 10, …, 80s and then
            // every 5s.
            val isShortPhase = System.currentTimeMillis() - startTime >= SHORT_POLL_THRESHOLD_MS
            delay(if (isShortPhase) SHORT_POLL_INTERVAL_MS else LONG_POLL_INTERVAL_MS)
        }

        // Also returned when the loop ends because the coroutine is no longer active.
        return Outcome.TimedOut
    }

    /**
     * Calls `qr-status` on the IO dispatcher, recording breadcrumbs and crash
     * reports, and wraps the result or the resolved failure in an [ApiResponse].
     */
    private suspend fun safeQrStatusCall(intentId: String): ApiResponse<QrStatusEnvelope> {
        val opName = "api_call"
        val startedAt = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$opName start",
            type = "http",
            data = mapOf("op" to opName),
        )
        return try {
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().qrStatus(QrStatusRequest(intentId = intentId))
            }
            val durationMs = System.currentTimeMillis() - startedAt
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName success",
                type = "http",
                data = mapOf("op" to opName, "duration_ms" to durationMs),
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startedAt
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the body can throw and consumes it, so it is read once here and reused
            // below.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the length of the first 2048 characters goes into crash reports; resolveError
            // receives the full body.
            val errorBodySnippet = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", opName, durationMs)
            }

            // Keeps only host and path, leaving out the query string.
            val url = httpException?.response()?.raw()?.request?.url
                ?.let { "${it.host}${it.encodedPath}" }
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

            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb keeps at most 512 characters of the message, while the
                    // captured exception below carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            // Runs for every failure, 4xx included, and attaches the context map.
            CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    errorBodySnippet?.let { put("http_error_body_length", it.length) }
                },
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }
    }

    /**
     * Observes in-progress polling events.
     */
    interface Listener {
        suspend fun onEvent(event: Event)
    }

    sealed class Event {
        /** Non-terminal status snapshot from the BE (ENQUIRING or PROCESSING). */
        data class StatusUpdated(val status: QrStatusResponse) : Event()

        /** First crossing of [WAITING_FOR_STATUS_TIMEOUT_MS]. */
        object WaitingForStatus : Event()

        /** Emitted for each error response or response without a result. */
        object Retrying : Event()
    }

    sealed class Outcome {
        /** BE reported the QR as completed. */
        data class Completed(val status: QrStatusResponse) : Outcome()

        /** BE marked the QR lifecycle as failed (terminal). */
        data class Failed(val status: QrStatusResponse) : Outcome()

        /** BE marked the QR as expired before payment completed. */
        data class Expired(val status: QrStatusResponse) : Outcome()

        /** Polling gave up after repeated error responses or missing results. */
        data class Error(
            val message: String,
            val exception: WeldariaException? = null,
        ) : Outcome()

        /** No terminal status received within [TOTAL_TIMEOUT_MS]. */
        object TimedOut : Outcome()
    }

    companion object {
        /**
         * Timeline: polling switches to 5s at 80s, WaitingForStatus fires at 90s, and no new poll
         * starts after 120s.
         */
        const val TOTAL_TIMEOUT_MS = 120_000L
        const val WAITING_FOR_STATUS_TIMEOUT_MS = 90_000L
        const val SHORT_POLL_THRESHOLD_MS = 80_000L
        const val SHORT_POLL_INTERVAL_MS = 5_000L
        const val LONG_POLL_INTERVAL_MS = 10_000L
        private const val INITIAL_BACKOFF_MS = 250L
        private const val MAX_API_ERROR_RETRIES = 3
        private const val MAX_MISSING_QR_INFO_RETRIES = 3
    }
}
