package io.weldaria.terminalsdk

import android.app.Activity
import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.LoginData
import io.weldaria.terminalsdk.data.dto.LoginUser
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.PosRefreshTokenAuthenticator
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.usecases.PostLogsUseCase
import io.weldaria.terminalsdk.data.usecases.SendOTPEmailUseCase
import io.weldaria.terminalsdk.data.usecases.VerifyEmailUseCase
import io.weldaria.terminalsdk.listeners.SendOTPEmailListener
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.listeners.failures.UserNotFoundException
import io.weldaria.terminalsdk.location.LocationManager
import io.weldaria.terminalsdk.location.listeners.LocationPermissionsListener
import io.weldaria.terminalsdk.location.listeners.LocationUpdatesListener
import io.weldaria.terminalsdk.utils.Config
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.Tracker
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.weldaria.testing.BuildConfig
import io.weldaria.weldaria.testing.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Authenticator
import timber.log.Timber

/**
 * Entry point of the terminal SDK. Building it sets up the stored state, the POS API clients and
 * the reader SDK, starts location tracking and provisions the reader in the background. Users log
 * in by a one-time code sent by email, or are found again by their UUID; a User lists terminals,
 * and a TerminalConnection connects one into a [Terminal].
 */
class TerminalSDK private constructor(
    internal val activity: Activity,
    private val environment: SdkEnvironment,
    googleCloudProjectNumber: Long,
    huaweiSafetyDetectApiKey: String?,
    private val country: Country,
) {

    /** Reader UI placement handed to every user and terminal: the reader SDK's defaults. */
    private val uiDockPosition: UiDockPosition? = null
    private val uiPresentationMode: UiPresentationMode? = null
    private val supportSecondDisplay: SupportSecondDisplay = SupportSecondDisplay.DISABLE
    private val pinPosition: PinPosition = PinPosition.PRIMARY
    private val secondDisplayDockPosition: UiDockPosition? = null
    /** Gravity of the PIN dialog: bottom, the reader UI's own default. */
    private val pinDialogPosition: Int = android.view.Gravity.BOTTOM

    /**
     * Background work of the SDK itself (provisioning, log upload, permission waits). A failing
     * child does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val terminalSharedPreferences = TerminalSharedPreferences(activity.applicationContext)

    private val networkParams = NetworkParams(environment.toEnvironment(), country)

    /**
     * The refresh authenticator needs the switcher it refreshes through, so it is created on the
     * first 401, once the switcher exists.
     */
    private val posAuthenticator by lazy { PosRefreshTokenAuthenticator(terminalSharedPreferences, serverSwitcher) }

    internal val serverSwitcher: ServerSwitcher<PosServiceApi> = ServiceClients.serverSwitcher(
        context = activity.applicationContext,
        service = PosServiceApi::class.java,
        server1Url = ServerUrls.posServer1,
        server2Url = ServerUrls.posServer2,
        accessToken = { terminalSharedPreferences.posAccessToken },
        refreshToken = { terminalSharedPreferences.posRefreshToken },
        authenticator = Authenticator { route, response -> posAuthenticator.authenticate(route, response) },
    )

    internal val readerCoreUI: ReaderCoreUI = buildReaderCoreUI(googleCloudProjectNumber, huaweiSafetyDetectApiKey)

    /** The device token of the last successful provisioning. */
    @Volatile
    internal var storedDeviceToken: String? = null

    /** Completes with the device token once provisioning succeeds, or with its failure. */
    internal val provisioningDeferred = CompletableDeferred<String>()

    /**
     * The location-permission request in flight; concurrent provisioning attempts wait on the same
     * one. Cleared (by ClearPendingLocationPermission) when it completes.
     */
    internal var pendingLocationPermissionRequest: CompletableDeferred<Unit>? = null

    /** Completed by notifyInitializationSuccess, failed by notifyInitializationFailure. */
    private val initialization = CompletableDeferred<Unit>()

    init {
        runCatching { LoggerEnabler.init(Config(activity)) }
        terminalSharedPreferences.countryCode = country.name
        terminalSharedPreferences.environment = environment.name
        CrashReportingHelper.init(
            terminalSharedPreferences,
            mapOf(
                "environment" to environment.name,
                "country" to country.name,
                "terminal_sdk_version" to BuildConfig.TERMINAL_SDK_VERSION,
            ),
        )
        Tracker.initialize { record -> terminalSharedPreferences.addLog(record) }
        Tracker.setUser(terminalSharedPreferences)
        startLocationUpdates()
        scope.launch { uploadLogs() }
        scope.launch {
            try {
                suspendCancellableCoroutine<String> { continuation ->
                    attemptProvision(continuation, this@TerminalSDK)
                }
            } catch (e: Exception) {
                provisioningDeferred.completeExceptionally(e)
                notifyInitializationFailure(e)
            }
        }
    }

    private fun buildReaderCoreUI(googleCloudProjectNumber: Long, huaweiSafetyDetectApiKey: String?): ReaderCoreUI {
        val production = environment == SdkEnvironment.PRODUCTION
        val keystorePassword =
            if (production) BuildConfig.CLIENT_KEYSTORE_PRODUCTION else BuildConfig.CLIENT_KEYSTORE_SANDBOX
        val builder = ReaderCoreUI.Builder()
            .activity(activity)
            .environment(environment.toEnvironment())
            .clientKeystore(if (production) R.raw.client_production else R.raw.client_sandbox)
            .clientKeystorePassword(keystorePassword)
            .trustKeystore(if (production) R.raw.root_production else R.raw.root_sandbox)
            .trustKeystorePassword(keystorePassword)
            .googleCloudProjectNumber(googleCloudProjectNumber)
        io.weldaria.softpos.library.Country.entries.firstOrNull { it.name == country.name }
            ?.let { builder.country(it) }
        huaweiSafetyDetectApiKey?.let { builder.huaweiSafetyDetectApiKey(it) }
        // The reader and trust addresses are the builder's internal settings, reached the same way
        // the reader UI reaches its reader core's: by reflection, only when the base URL is set.
        ServerUrls.reader?.let { setInternalUrl(builder, "readerUrl", it) }
        ServerUrls.trust?.let { setInternalUrl(builder, "trustUrl", it) }
        return builder.build()
    }

    private fun setInternalUrl(builder: ReaderCoreUI.Builder, setter: String, url: String) {
        try {
            builder::class.java.getDeclaredMethod(setter, String::class.java).also {
                it.isAccessible = true
            }.invoke(builder, url)
        } catch (e: Exception) {
            Timber.d("Not setting $setter: $e")
        }
    }

    private fun startLocationUpdates() {
        LocationManager.initializeLocationManager(
            activity.application,
            object : LocationPermissionsListener {
                override fun onLocationPermission(permissionsDenied: Boolean) {
                    if (LoggerEnabler.enableLogs) Timber.d("Location permission denied: $permissionsDenied")
                }

                override fun onGpsLocationAvailability(gpsLocationDisabled: Boolean) {
                    if (LoggerEnabler.enableLogs) Timber.d("Location provider disabled: $gpsLocationDisabled")
                }
            },
            object : LocationUpdatesListener {
                override fun onLocationUpdated(location: Location) {
                    terminalSharedPreferences.saveLocation(location)
                }
            },
        )
    }

    /**
     * Uploads the stored Tracker records: a new batch of the pending ones plus any batch whose
     * earlier upload failed. Each batch is deleted once its upload succeeds.
     */
    private suspend fun uploadLogs() {
        terminalSharedPreferences.createLogBatch()
        val postLogs = PostLogsUseCase(serverSwitcher, terminalSharedPreferences)
        terminalSharedPreferences.logBatches().forEach { postLogs(it) }
    }

    //region Provisioning

    /**
     * Starts one provisioning of the reader. The callback resumes [continuation] with the device
     * token; a missing location permission asks for it and then calls this again.
     */
    internal fun attemptProvision(continuation: CancellableContinuation<String>, sdk: TerminalSDK) {
        sdk.readerCoreUI.provision(ProvisionCallbackImpl(sdk, continuation))
    }

    internal fun notifyInitializationSuccess() {
        if (initialization.complete(Unit)) {
            if (LoggerEnabler.enableLogs) Timber.d("TerminalSDK initialized")
            CrashReportingHelper.addBreadcrumb(category = "sdk.init", message = "initialization succeeded")
        }
    }

    internal fun notifyInitializationFailure(e: Throwable) {
        val error = WeldariaException.fromThrowable(e)
        if (initialization.completeExceptionally(error)) {
            if (LoggerEnabler.enableLogs) Timber.e(e, "TerminalSDK initialization failed")
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.init",
                message = "initialization failed",
                level = "error",
                data = mapOf("exception" to e.javaClass.simpleName, "message" to error.displayMessage),
            )
        }
    }

    /**
     * Asks for the location permission (one request at a time) and runs [action] once it is
     * granted; a refusal reports initialization failure instead.
     */
    internal fun handleLocationPermissionNotGranted(action: () -> Unit) {
        val deferred = synchronized(this) {
            pendingLocationPermissionRequest ?: CompletableDeferred<Unit>().also { request ->
                pendingLocationPermissionRequest = request
                request.invokeOnCompletion(ClearPendingLocationPermission(this, request))
                scope.launch { bindLocationPermission(request) }
            }
        }
        scope.launch { awaitLocationPermission(deferred, action) }
    }

    //endregion

    //region Users

    private fun user(loginUser: LoginUser) = User(
        loginUser.name,
        loginUser.email,
        loginUser.mobile,
        loginUser.userUUID,
        readerCoreUI,
        serverSwitcher,
        networkParams,
        terminalSharedPreferences,
        uiDockPosition,
        uiPresentationMode,
        supportSecondDisplay,
        pinPosition,
        secondDisplayDockPosition,
        pinDialogPosition,
    )

    /**
     * Makes the stored user with this UUID the active one and refreshes its POS token. Blocks the
     * caller while the refresh runs; throws UserNotFoundException when no such user logged in on
     * this device.
     */
    fun getUserByUUID(userUUID: String): User {
        val userRef = Ref.ObjectRef<LoginUser?>()
        val foundRef = Ref.BooleanRef()
        runBlocking(Dispatchers.IO) { activateUser(userUUID, userRef, foundRef) }
        val loginUser = userRef.element ?: throw UserNotFoundException("User not found: $userUUID")
        return user(loginUser)
    }

    /** First step of the email login: the server sends a one-time code to [emailLogin]. */
    fun sendOTPEmail(emailLogin: EmailLogin, listener: SendOTPEmailListener) {
        scope.launch { SendOTPEmailUseCase(serverSwitcher)(emailLogin, listener) }
    }

    /**
     * Second step of the email login: [loginData] carries the email and the code. On success the
     * user is stored, made active and handed to the listener.
     */
    fun verifyEmail(loginData: LoginData, listener: VerifyEmailListener) {
        scope.launch {
            VerifyEmailUseCase(
                serverSwitcher, terminalSharedPreferences, networkParams, readerCoreUI, uiDockPosition,
                uiPresentationMode, supportSecondDisplay, pinPosition, secondDisplayDockPosition, pinDialogPosition,
            )(loginData.copy(deviceToken = loginData.deviceToken ?: storedDeviceToken), listener)
        }
    }

    //endregion

    /**
     * Setters only store; build() checks that the activity, environment and Google Cloud project
     * number were given. The country defaults to SA.
     */
    class Builder {
        private var activity: Activity? = null
        private var environment: SdkEnvironment? = null
        private var googleCloudProjectNumber: Long? = null
        private var huaweiSafetyDetectApiKey: String? = null
        private var country: Country = Country.SA

        fun activity(activity: Activity) = apply { this.activity = activity }
        fun environment(environment: SdkEnvironment) = apply { this.environment = environment }
        fun googleCloudProjectNumber(number: Long) = apply { this.googleCloudProjectNumber = number }
        fun huaweiSafetyDetectApiKey(key: String) = apply { this.huaweiSafetyDetectApiKey = key }
        fun country(country: Country) = apply { this.country = country }

        @Synchronized
        fun build(): TerminalSDK = TerminalSDK(
            activity = activity ?: throw IllegalStateException("Required 'activity' was null."),
            environment = environment ?: throw IllegalStateException("Required 'environment' was null."),
            googleCloudProjectNumber = googleCloudProjectNumber
                ?: throw IllegalStateException("Required 'googleCloudProjectNumber' was null."),
            huaweiSafetyDetectApiKey = huaweiSafetyDetectApiKey,
            country = country,
        )
    }
}
