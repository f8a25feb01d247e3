/*
 * Sends an email-verification login through the API service from the server switcher, records
 * crash-reporting breadcrumbs around the call, and turns the outcome into listener callbacks. The
 * network call runs on the IO dispatcher, and every listener call runs on the main dispatcher. On
 * success, the returned user and auth are saved to shared preferences with a freshly generated
 * UUID. A User is then built from that data plus the UI and display settings given to the
 * constructor. On failure, resolveError turns the exception into ApiResponse.Error, which is
 * delivered through both a failure callback and an exception callback.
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
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

/**
 * All properties are read-only and are passed unchanged into each User created on success, so one
 * instance can be invoked repeatedly.
 */
internal class VerifyEmailUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val sharedPreferences: TerminalSharedPreferences, private val networkParams: NetworkParams, private val readerCoreUI: ReaderCoreUI, private val dockPosition: UiDockPosition?,
    private val presentationMode: UiPresentationMode?,
    private val secondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int
) {

    /**
     * Never throws for API failures: every Throwable but cancellation from the call is turned into
     * ApiResponse.Error and sent to the listener.
     */
    suspend operator fun invoke(
        verifyLoginBody: LoginData, verifyEmailListener: VerifyEmailListener
    ) {
        val op = "api_call"
        // Wall-clock start time; both the success and failure breadcrumbs subtract it to get
        // duration_ms.
        val startTime = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )
        val response: ApiResponse<AuthResponse> = try {
            val result = withContext(Dispatchers.IO) {
                // The service is fetched from the switcher on each invocation rather than held in
                // a field.
                serverSwitcher.getApiService().verifyEmailLogin(verifyLoginBody)
            }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration)
            )
            ApiResponse.Success(result)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation intact; otherwise a cancelled call would be
            // reported as an API error and passed on to the listener.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpException = e as? HttpException
            val httpStatus = httpException?.code()
            val httpMessage = httpException?.message()
            // Reading the error body can itself throw, so runCatching turns any such failure into
            // null and error handling continues without a body.
            val errorBody = runCatching { httpException?.response()?.errorBody()?.string() }.getOrNull()
            // Caps the body at 2048 characters, whose length goes to crash reporting; resolveError
            // still gets the full text.
            val errorBodySnippet = errorBody?.take(2048)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }
            // Only the host and encoded path are kept, so the query string never reaches the
            // breadcrumb summary.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = buildString {
                append("safeApiCall failed: ")
                append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            CrashReportingHelper.addBreadcrumb("http", summary, "ERROR")
            // Client errors (4xx) are not reported as exceptions
            val reportException = httpException == null || httpException.code() !in 400 until 500
            CrashReportingHelper.addBreadcrumb("sdk.api", "$op failure", "error", "http", buildMap<String, Any> {
                put("op", op)
                put("duration_ms", duration)
                put("exception", e.javaClass.simpleName)
                // Breadcrumb message is cut to 512 characters; the exception report below keeps
                // only its length.
                e.message?.let { put("exception_message", it.take(512)) }
                httpStatus?.let { put("http_status", it) }
                httpMessage?.let { put("http_message", it) }
            })
            // The report gets only the lengths of the exception message and the capped body, never
            // their text.
            if (reportException) CrashReportingHelper.captureException(e, buildMap<String, Any> {
                put("op", op)
                put("duration_ms", duration)
                put("exception_class", e.javaClass.name)
                e.message?.let { put("exception_message_length", it.length) }
                httpStatus?.let { put("http_status", it) }
                httpMessage?.let { put("http_message", it) }
                errorBodySnippet?.let { put("http_error_body_length", it.length) }
            })
            // resolveError receives the uncapped body, which may be null when the throwable is not
            // an HttpException or the body could not be read.
            ApiResponse.Error(resolveError(e, errorBody))
        }
        when (response) {
            is ApiResponse.Success -> {
                // The UUID is generated locally on every successful verification, so each login
                // stores a new userUUID.
                val user = LoginUser(
                    response.items.user.name, response.items.user.email,
                    response.items.user.mobile, UUID.randomUUID().toString()
                )
                if (LoggerEnabler.enableLogs) {
                    Timber.d("LoginUser: ${user.email}")
                }
                // The login is saved before the listener is called, so code in
                // onVerifyEmailSuccess can already read the stored credentials.
                sharedPreferences.saveUserLogin(AuthResponse(user, response.items.auth))
                val userObj = User(
                    user.name,
                    user.email,
                    user.mobile,
                    user.userUUID,
                    readerCoreUI, serverSwitcher, networkParams,
                    sharedPreferences, dockPosition, presentationMode, secondDisplay,
                    pinPosition,
                    secondDisplayDockPosition,
                    pinDialogPosition
                )

                // Main.immediate runs the callback without re-dispatching when the coroutine is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    verifyEmailListener.onVerifyEmailSuccess(
                        userObj
                    )
                }

            }

            is ApiResponse.Error -> {

                if (LoggerEnabler.enableLogs) {
                    Timber.d("Error: ${response.requestException}")
                }
                withContext(Dispatchers.Main.immediate) {
                    // onVerifyEmailFailure always fires before onWeldariaException, and both run
                    // in the same main-thread block with the same requestException.
                    verifyEmailListener.onVerifyEmailFailure(
                        VerifyEmailFailure.GeneralFailure(
                            response.requestException.displayMessage
                        )
                    )
                    verifyEmailListener.onWeldariaException(response.requestException)

                }

            }

            else -> {}
        }

    }
}
