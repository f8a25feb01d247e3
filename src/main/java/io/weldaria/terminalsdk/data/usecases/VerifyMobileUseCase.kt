/*
 * Sends a mobile-verification login request and turns its outcome into listener callbacks. The
 * call goes to the server switcher's current API service on the IO dispatcher. Any failure other
 * than coroutine cancellation is recorded as breadcrumbs and a captured exception, then converted
 * by resolveError into an ApiResponse.Error. On success it saves a LoginUser with a freshly
 * generated UUID to shared preferences, then builds a User carrying the injected UI and network
 * settings. Either way, the listener is called on the main dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.User
import io.weldaria.terminalsdk.data.dto.AuthResponse
import io.weldaria.terminalsdk.data.dto.LoginData
import io.weldaria.terminalsdk.data.dto.LoginUser
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.VerifyMobileListener
import io.weldaria.terminalsdk.listeners.failures.VerifyMobileFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber
import java.util.UUID

/**
 * Holds dependencies that are passed unchanged into each User built on success. The class keeps no
 * mutable state of its own, so repeated invocations share nothing but these references.
 */
class VerifyMobileUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val sharedPreferences: TerminalSharedPreferences,
    private val networkParams: NetworkParams,
    private val readerCoreUI: ReaderCoreUI,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int,
) {

    suspend operator fun invoke(
        loginData: LoginData,
        listener: VerifyMobileListener
    ) {
        // Runs the API call on IO and records breadcrumbs / crash reports for its outcome
        val operation = "api_call"
        // Both the success and failure paths subtract this wall-clock start from the current time
        // to get duration_ms. For example, a start of 1000 and an end of 1250 give 250.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$operation start",
            type = "http",
            data = mapOf("op" to operation)
        )
        val apiResponse: ApiResponse<AuthResponse> = try {
            // withContext suspends until the IO work finishes and rethrows its exception here, so
            // network and HTTP errors reach the catch block below.
            val result = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().verifyMobileLogin(loginData)
            }
            val durationMs = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation success",
                type = "http",
                data = mapOf("op" to operation, "duration_ms" to durationMs)
            )
            // The result is wrapped only after the success breadcrumb, so an exception thrown by
            // that breadcrumb call would also take the failure path.
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the cancelled coroutine stop normally. Without it, a
            // cancelled caller would receive failure callbacks and a crash report.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startTime
            // For failures that are not HttpException, such as an IO error, the status, message,
            // body and url all stay null, so the optional map entries below are left out.
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the body can itself throw; runCatching turns that into null so it never
            // replaces the exception being handled. The body is read once here and reused below.
            val errorBody = runCatching {
                httpException?.response()?.errorBody()?.string()
            }.getOrNull()
            // The 2048-character cap applies only to the copy whose length goes to the crash
            // report; resolveError still receives the full body.
            val truncatedBody = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs)
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, durationMs)
            // Only the host and encoded path are kept, so the query string never reaches the
            // breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { it.host + it.encodedPath }
            val breadcrumbMessage = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) append(" url=").append(url)
                // A 401 would produce a message like "safeApiCall failed: HttpException
                // url=host/path code=401".
                if (httpException != null) append(" code=").append(httpException.code())
            }
            CrashReportingHelper.addBreadcrumb("http", breadcrumbMessage, "ERROR")
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$operation failure",
                "error",
                "http",
                buildMap {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception", e.javaClass.simpleName)
                    // Capped at 512 characters in the breadcrumb; the captured exception below
                    // carries only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                }
            )
            // The captured exception carries the class name and lengths rather than the message
            // and body text, apart from the HTTP status message.
            CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", operation)
                    put("duration_ms", durationMs)
                    put("exception_class", e.javaClass.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    if (httpStatus != null) put("http_status", httpStatus)
                    if (httpMessage != null) put("http_message", httpMessage)
                    // Because this is measured on the truncated copy, the value is at most 2048. A
                    // 5000-character body reports 2048.
                    if (truncatedBody != null) put("http_error_body_length", truncatedBody.length)
                }
            )
            // resolveError receives the full, untruncated body along with the original exception.
            ApiResponse.Error(resolveError(e, errorBody))
        }

        when (val response: ApiResponse<AuthResponse> = apiResponse) {
            is ApiResponse.Success -> {
                val authResponse = response.items
                // A new UUID is generated on every successful call, so each verification yields a
                // different userUUID, both in storage and in the User.
                val loginUser = LoginUser(
                    authResponse.user.name,
                    authResponse.user.email,
                    authResponse.user.mobile,
                    UUID.randomUUID().toString()
                )
                if (LoggerEnabler.enableLogs)
                    Timber.d("LoginUser: ${loginUser.email}")
                // The login is saved before the success callback runs, so the listener can rely on
                // the stored credentials already being present.
                sharedPreferences.saveUserLogin(AuthResponse(loginUser, authResponse.auth))
                val uiUser = User(
                    loginUser.name,
                    loginUser.email,
                    loginUser.mobile,
                    loginUser.userUUID,
                    readerCoreUI,
                    serverSwitcher,
                    networkParams,
                    sharedPreferences,
                    uiDockPosition,
                    uiPresentationMode,
                    supportSecondDisplay,
                    pinPosition,
                    secondDisplayDockPosition,
                    pinDialogPosition
                )

                // Main.immediate runs the callback without a further dispatch when the caller is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onVerifyMobileSuccess(uiUser)
                }
            }

            is ApiResponse.Error -> {
                val weldariaException = response.requestException
                if (LoggerEnabler.enableLogs)
                    Timber.d("Error: $weldariaException")
                withContext(Dispatchers.Main.immediate) {
                    // onVerifyMobileFailure is always called before onWeldariaException, and both
                    // come from the same exception.
                    listener.onVerifyMobileFailure(VerifyMobileFailure.VerificationFailure(weldariaException.displayMessage))
                    listener.onWeldariaException(weldariaException)
                }
            }
        }
    }
}
