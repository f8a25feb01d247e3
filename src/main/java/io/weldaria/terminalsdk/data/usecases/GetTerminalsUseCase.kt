/*
 * Fetches one page of terminals from the POS service and delivers the outcome to a
 * GetTerminalsListener. The request runs on the IO dispatcher through the API that the server
 * switcher currently returns. Any failure other than cancellation is logged, recorded as
 * crash-reporting breadcrumbs, captured when it is not a 4xx, and mapped through resolveError into
 * an ApiResponse.Error. On success, each terminal DTO becomes a TerminalConnection that shares
 * this use case's switcher, network params, preferences and UI settings, and the same data is
 * saved to shared preferences under the user UUID. Every listener callback runs on the main
 * dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.TerminalConnection
import io.weldaria.terminalsdk.TerminalConnectionData
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.dto.TerminalsResponse
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetTerminalsListener
import io.weldaria.terminalsdk.listeners.failures.GetTerminalsFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Holds the settings copied into each TerminalConnection it builds. userUUID may be null here but
 * must be set for any successful response, because it is force-unwrapped before saving.
 * readerCoreUI must be set whenever the response holds at least one terminal.
 */
internal class GetTerminalsUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val networkParams: NetworkParams,
    private val terminalSharedPreferences: TerminalSharedPreferences,
    private val userUUID: String?,
    private val readerCoreUI: ReaderCoreUI?,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int
) {

    /**
     * Results go only through getTerminalsListener. Every failure of the request but cancellation becomes an
     * ApiResponse.Error instead of being thrown.
     */
    suspend operator fun invoke(
        page: Int,
        pageSize: Int,
        filter: String? = null,
        getTerminalsListener: GetTerminalsListener
    ) {

        // The same label is used in every breadcrumb and capture map, so the start, success and
        // failure entries of one call can be matched.
        val operation = "api_call"
        // Duration is the wall-clock difference from this value, e.g. a start at 1000 and an end
        // at 1250 give duration 250 ms.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )

        // Runs the request on IO and records breadcrumbs / crash reports for the outcome
        val res: ApiResponse<TerminalsResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The API service is fetched on each call, so the request goes to whichever server
                // the switcher points at right now.
                serverSwitcher.getApiService().getTerminals(page, pageSize, filter)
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
            // Rethrowing keeps coroutine cancellation working, instead of turning it into a
            // failure callback.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            // Only an HttpException supplies status, message and body; for any other throwable
            // these values stay null.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so a failure here yields null. The body is
            // read once and reused for the length cap and for resolveError.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Only the crash report gets the length of the body capped at 2048 characters.
            val truncatedErrorBody = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
            }

            // Only host and encoded path are kept, so query parameters never reach the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            // The message looks like "safeApiCall failed: HttpException url=<host><path>
            // code=503". The url and code parts appear only when an HttpException supplies them.
            val failureMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                httpException?.let { append(" code=").append(it.code()) }
            }
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")

            // Client errors (4xx) are not reported as exceptions
            val shouldCapture = if (httpException != null) {
                // Worked cases: a 404 gives false, so the report is skipped; a 503 or a 302 gives
                // true.
                val code = httpException.code()
                // Only statuses outside 400..499 are captured, so 3xx and 5xx are reported
                // and 4xx are not.
                code < 400 || code >= 500
            } else {
                // A failure that is not an HTTP response is always captured.
                true
            }

            // This failure breadcrumb is added whether or not the exception is captured below.
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    // The breadcrumb message is capped at 512 characters, while the captured
                    // report below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            if (shouldCapture) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", operation)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    // This records the length of the capped body, so it never exceeds 2048; e.g. a
                    // 5000-character body is reported as 2048.
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError receives the full, uncapped body.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (res) {
            is ApiResponse.Error -> {
                // Main.immediate runs the callbacks without a re-dispatch when the caller is
                // already on the main thread. The failure is delivered before this function
                // returns.
                withContext(Dispatchers.Main.immediate) {
                    getTerminalsListener.onGetTerminalsFailure(
                        GetTerminalsFailure.FetchingFailure(res.requestException.displayMessage)
                    )
                    // The typed failure is delivered first, then the same exception through
                    // onWeldariaException.
                    getTerminalsListener.onWeldariaException(res.requestException)
                }
            }

            is ApiResponse.Success -> {

                // Only the empty-list check runs on the main thread. Mapping and saving below run
                // back on the caller's dispatcher.
                withContext(Dispatchers.Main.immediate) {
                    // An empty list reports a failure, and onGetTerminalsSuccess is then
                    // not called.
                    if (res.items.terminalsResponse.isEmpty()) {
                        getTerminalsListener.onGetTerminalsFailure(
                            GetTerminalsFailure.FetchingFailure("No terminals found")
                        )
                    }
                }

                // Each DTO maps to one connection, and a missing name becomes an empty string. If
                // readerCoreUI is null while the list is non-empty, the !! throws outside the try
                // block, so the exception escapes invoke.
                val connections = res.items.terminalsResponse.map {
                    val terminalConnectionData = TerminalConnectionData(
                        terminalName = it.name.orEmpty(),
                        tid = it.tid,
                        terminalUUID = it.uuid,
                        busy = it.busy,
                        mode = it.mode,
                        isLocked = it.isLocked,
                        hasProfile = it.hasProfile,
                        merchant = it.merchant,
                        client = it.client,
                        userUUID = userUUID!!
                    )
                    TerminalConnection(
                        terminalConnectionData = terminalConnectionData,
                        serverSwitcher = serverSwitcher,
                        networkParams = networkParams,
                        terminalSharedPreferences = terminalSharedPreferences,
                        readerCoreUI = readerCoreUI!!,
                        uiDockPosition = uiDockPosition,
                        uiPresentationMode = uiPresentationMode,
                        supportSecondDisplay = supportSecondDisplay,
                        pinPosition = pinPosition,
                        secondDisplayDockPosition = secondDisplayDockPosition,
                        pinDialogPosition = pinDialogPosition,
                    )
                }

                // This runs for every successful response, including one with an empty list. It
                // therefore needs a non-null userUUID even when no terminal was returned.
                terminalSharedPreferences.saveTerminalsList(
                    userUUID!!,
                    res.items.terminalsResponse.map {
                        // A separate set of TerminalConnectionData objects is built with the same
                        // field values as above. userUUID is already smart-cast to non-null by the
                        // !! on the preceding argument.
                        TerminalConnectionData(
                            terminalName = it.name.orEmpty(),
                            tid = it.tid,
                            terminalUUID = it.uuid,
                            busy = it.busy,
                            mode = it.mode,
                            isLocked = it.isLocked,
                            hasProfile = it.hasProfile,
                            merchant = it.merchant,
                            client = it.client,
                            userUUID = userUUID
                        )
                    }
                )

                // An empty list has already been reported as a failure, so this guard keeps
                // success from also being signalled.
                if (connections.isNotEmpty()) withContext(Dispatchers.Main.immediate) {
                    getTerminalsListener.onGetTerminalsSuccess(
                        connections
                    )
                }
            }
        }


    }
}
