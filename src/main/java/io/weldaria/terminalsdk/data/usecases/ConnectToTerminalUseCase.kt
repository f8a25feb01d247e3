/*
 * Connects this device to a terminal in three steps: it provisions the reader through a
 * ReaderCoreUI callback to get a device token, sends that token with the terminal id to the
 * connect endpoint, and on success stores new session credentials and builds an initialized
 * Terminal. The token lives in devicetoken, which invoke sets first and which only the connect
 * call reads, so provisioning must finish before the request. The network call is wrapped in
 * crash-reporting breadcrumbs, and its outcome is folded into an ApiResponse that chooses between
 * the success and error paths. Every listener call is switched to the main dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import android.app.Activity
import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.Auth
import io.weldaria.terminalsdk.data.dto.DeviceToken
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.dto.ReaderAuth
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.ConnectTerminalListener
import io.weldaria.terminalsdk.listeners.failures.ConnectTerminalFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.VasMerchantJwt
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * Two terminal ids are in play: the tid given to the constructor is stored against the session and
 * passed to Terminal, while the terminalId argument of invoke goes to the connect request and the
 * session alias.
 */
internal class ConnectToTerminalUseCase(
    val userUUID: String,
    private val tid: String,
    private val name: String? = null,
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val terminalSharedPreferences: TerminalSharedPreferences,
    private val networkParams: NetworkParams,
    private val readerCoreUI: ReaderCoreUI,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int,
) {

    /**
     * Assigned from the provisioning result at the start of each invoke; as a lateinit, reading it
     * before that assignment would throw UninitializedPropertyAccessException.
     */
    private lateinit var devicetoken: String

    /**
     * Each path ends in listener calls on the main thread. Success calls onConnectTerminalSuccess.
     * A failure calls onConnectTerminalFailure and then onWeldariaException, and nothing after it
     * runs.
     */
    suspend operator fun invoke(
        activity: Activity,
        terminalId: String,
        connectTerminalListener: ConnectTerminalListener,
    ) {
        // if the provision fails, we need to resolve the continuation with an exception
        devicetoken = try {
            // Turns the callback-based provision into a suspend call; the coroutine waits until
            // one of the two callbacks resumes it.
            suspendCancellableCoroutine { continuation ->
                readerCoreUI.provision(object : ProvisionCallBack {
                    override fun onFailure(error: WeldaRiaError) {
                        if (LoggerEnabler.enableLogs) Timber.d("ProvisionCallBack onFailure: $error")
                        // Only the message of the WeldaRiaError is kept: it is thrown as a plain
                        // Exception, caught below, and becomes the failure message sent to the
                        // listener.
                        if (continuation.isActive) continuation.resumeWithException(Exception(error.message))
                        else println("Coroutine is not active")
                    }

                    override fun onSuccess(deviceToken: String) {
                        if (LoggerEnabler.enableLogs) Timber.d("ProvisionCallBack onSuccess")
                        // The isActive check stops a late or repeated callback from resuming a
                        // continuation that has already finished or been cancelled, which would
                        // throw.
                        if (continuation.isActive) continuation.resume(deviceToken)
                        else println("Coroutine is not active")
                    }
                })
            }
        } catch (e: Exception) {
            // Main.immediate runs the listeners straight away, without re-dispatching, when the
            // caller is already on the main thread.
            withContext(Dispatchers.Main.immediate) {
                connectTerminalListener.onConnectTerminalFailure(
                    ConnectTerminalFailure.Failure(e.message)
                )
                connectTerminalListener.onWeldariaException(WeldariaException.fromThrowable(e))
            }
            // Returning here skips the connect call, so devicetoken is only read after it has been
            // assigned.
            return
        }

        // Connect call with breadcrumbs and crash reporting around it
        val opName = "api_call"
        // Both the success and failure breadcrumbs use this start time for duration_ms; a call
        // that starts at 1000 and ends at 1350 records 350.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$opName start",
            type = "http",
            data = mapOf("op" to opName),
        )
        val response: ApiResponse<ReaderAuth> = try {
            // The connect request runs on the IO dispatcher. Any throwable it raises other than
            // cancellation becomes ApiResponse.Error below.
            val result = withContext(Dispatchers.IO) {
                // The API service is fetched from the switcher for each invoke, so the request
                // goes to whichever service the switcher returns at that moment.
                serverSwitcher.getApiService().connect(
                    terminalId,
                    DeviceToken(devicetoken)
                )
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName success",
                type = "http",
                data = mapOf("op" to opName, "duration_ms" to durationMs),
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still stops, instead of being reported as
            // a failed API call.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // Reading the error body can itself throw, so runCatching turns that into null rather
            // than replacing the original error.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the length of the first 2048 characters goes into the crash report. A
            // 5000-character body is cut to 2048.
            val truncatedErrorBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", opName, durationMs)
            }
            val httpException = e as? HttpException
            // Keeps only the host and encoded path, so the breadcrumb carries no query string;
            // host h with path /p gives h/p.
            val urlPath = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val failureMessage = StringBuilder("safeApiCall failed: ").apply {
                append(e.javaClass.simpleName)
                if (urlPath != null) append(" url=").append(urlPath)
                httpException?.let { append(" code=").append(it.code()) }
            }.toString()
            CrashReportingHelper.addBreadcrumb("http", failureMessage, "ERROR")
            // Client errors (4xx) are not reported as crashes
            // `until` excludes 500, so only codes 400 to 499 skip the capture below. A 500 is
            // reported.
            val reportException = httpException == null || httpException.code() !in 400 until 500
            // This breadcrumb is added on every failure, including the 4xx responses that skip the
            // capture.
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$opName failure",
                "error",
                "http",
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // Breadcrumb messages are capped at 512 characters. The capture below carries
                    // only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )
            // The capture records the fully qualified exception class, while the breadcrumb uses
            // the simple name.
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", opName)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    truncatedErrorBody?.let { put("http_error_body_length", it.length) }
                }
            )
            // resolveError receives the full error body, not the 2048-character cut, and its
            // result becomes the requestException used by the Error branch.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (val apiResponse = response) {
            is ApiResponse.Success -> {
                val transactionAuth = apiResponse.items
                if (LoggerEnabler.enableLogs) Timber.d("transactionAuth =  $transactionAuth")

                // Generate UUID for this terminal session (TID + Name combination)
                val uuid = java.util.UUID.randomUUID().toString()
                // A new UUID is made on each successful connect, and every save that follows is
                // keyed by it.
                terminalSharedPreferences.saveTerminalSessionAlias(terminalId, uuid)

                terminalSharedPreferences.saveUUIDToTidMapping(uuid, tid)
                // A null name is stored as an empty string.
                terminalSharedPreferences.saveUUIDToNameMapping(uuid, name ?: "")

                // Only the access and refresh tokens are copied from the connect response into the
                // stored credentials.
                val authentication = Auth(
                    transactionAuth.auth.access_token,
                    transactionAuth.auth.refresh_token
                )

                terminalSharedPreferences.saveTerminalCredentials(
                    authentication,
                    uuid
                )

                // The whole ReaderAuth response is saved as the reader token for this session.
                terminalSharedPreferences.saveReaderToken(transactionAuth, uuid)

                // Decode backend-issued VAS JWT and persist merchant_id.
                val decodedVas = VasMerchantJwt.decode(transactionAuth.reader.token)
                // The decode result is saved even when it is null; the log below runs only when
                // decoding returned a value.
                terminalSharedPreferences.saveVasMerchant(uuid, decodedVas)
                if (decodedVas != null && LoggerEnabler.enableLogs) {
                    Timber.tag("VAS").d(
                        "persisted vas merchant on connect merchant_id=%s",
                        decodedVas.merchant_id
                    )
                }

                if (LoggerEnabler.enableLogs) Timber.d("Reader token received")

                // Reads the token back to log whether the save can be found under the new uuid.
                if (LoggerEnabler.enableLogs) Timber.d("val is set: ${terminalSharedPreferences.getReaderToken(uuid) != null}")

                // A null dock position defaults to BOTTOM_CENTER, while a null presentation mode
                // or second-display dock position is passed on unchanged.
                val terminal = Terminal(
                    networkParams = networkParams,
                    terminalSharedPreferences = terminalSharedPreferences,
                    activity = activity,
                    uuid = uuid,
                    readerCoreUI = readerCoreUI,
                    tid = tid,
                    name = name,
                    uiDockPosition = uiDockPosition ?: UiDockPosition.BOTTOM_CENTER,
                    uiPresentationMode = uiPresentationMode,
                    supportSecondDisplay = supportSecondDisplay,
                    pinPosition = pinPosition,
                    secondDisplayDockPosition = secondDisplayDockPosition,
                    pinDialogPosition = pinDialogPosition,
                )

                try {
                    // Success is reported only after the Terminal finishes initializing; if this
                    // throws, the credentials saved above stay stored under this uuid.
                    terminal.awaitInitialization()
                } catch (e: Exception) {
                    withContext(Dispatchers.Main.immediate) {
                        connectTerminalListener.onConnectTerminalFailure(
                            ConnectTerminalFailure.Failure(e.message)
                        )
                        connectTerminalListener.onWeldariaException(WeldariaException.fromThrowable(e))
                    }
                    return
                }

                withContext(Dispatchers.Main.immediate) {
                    // The listener receives the initialized Terminal, which carries the uuid that
                    // keys all the stored session data.
                    connectTerminalListener.onConnectTerminalSuccess(terminal)
                }
            }

            is ApiResponse.Error -> {
                // The failure shows the resolved displayMessage, and the same exception object is
                // passed to onWeldariaException.
                withContext(Dispatchers.Main.immediate) {
                    connectTerminalListener.onConnectTerminalFailure(
                        ConnectTerminalFailure.Failure(apiResponse.requestException.displayMessage)
                    )
                    connectTerminalListener.onWeldariaException(apiResponse.requestException)
                }
            }
        }

    }


}
