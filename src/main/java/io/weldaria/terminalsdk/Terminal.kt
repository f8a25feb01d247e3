package io.weldaria.terminalsdk

import android.app.Activity
import android.os.SystemClock
import io.weldaria.softpos.library.GetConfigCallBack
import io.weldaria.softpos.library.PaymentCardScheme
import io.weldaria.softpos.library.ReadPinParamsBuilder
import io.weldaria.softpos.library.ReaderConfig
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.reader_ui.QrPaymentUIDelegate
import io.weldaria.softpos.reader_ui.QrUiCallbacks
import io.weldaria.softpos.reader_ui.QrUiStateManager
import io.weldaria.softpos.reader_ui.ReadCardUIParamsBuilder
import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.CaptureAuthorization
import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.dto.PerformanceItem
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.dto.RoutingRequest as RoutingLookupRequest
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.data.dto.json
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.withDeclinedOutcomeForReversal
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.usecases.AuthorizeUseCase
import io.weldaria.terminalsdk.data.usecases.CaptureAuthorizationUseCase
import io.weldaria.terminalsdk.data.usecases.CaptureAuthorizationWithTapUseCase
import io.weldaria.terminalsdk.data.usecases.GetIntentUseCase
import io.weldaria.terminalsdk.data.usecases.GetIntentsListUseCase
import io.weldaria.terminalsdk.data.usecases.GetReconciliationListUseCase
import io.weldaria.terminalsdk.data.usecases.GetReconciliationUseCase
import io.weldaria.terminalsdk.data.usecases.GetWebsocketConnectionUseCase
import io.weldaria.terminalsdk.data.usecases.IncrementAuthorizationUseCase
import io.weldaria.terminalsdk.data.usecases.OpenRefundUseCase
import io.weldaria.terminalsdk.data.usecases.PollQrStatusUseCase
import io.weldaria.terminalsdk.data.usecases.PurchaseWithTipUseCase
import io.weldaria.terminalsdk.data.usecases.QrCancelUseCase
import io.weldaria.terminalsdk.data.usecases.ReconcileUseCase
import io.weldaria.terminalsdk.data.usecases.RefreshTransactionTokenUseCase
import io.weldaria.terminalsdk.data.usecases.RefundTransactionUseCase
import io.weldaria.terminalsdk.data.usecases.RefundVoidUseCase
import io.weldaria.terminalsdk.data.usecases.ReverseIntentUseCase
import io.weldaria.terminalsdk.data.usecases.RoutingExecuteUseCase
import io.weldaria.terminalsdk.data.usecases.RoutingInstallmentsUseCase
import io.weldaria.terminalsdk.data.usecases.RoutingLookupUseCase
import io.weldaria.terminalsdk.data.usecases.SendConfirmationUseCase
import io.weldaria.terminalsdk.data.usecases.SendInstallmentsUseCase
import io.weldaria.terminalsdk.data.usecases.SendPurchaseVoidUseCase
import io.weldaria.terminalsdk.data.usecases.SendTransactionUseCase
import io.weldaria.terminalsdk.data.usecases.TipUseCase
import io.weldaria.terminalsdk.data.usecases.VoidUseCase
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationWithTapListener
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.GetReconciliationListListener
import io.weldaria.terminalsdk.listeners.GetReconciliationListener
import io.weldaria.terminalsdk.listeners.GetWebsocketConnectionListener
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException
import io.weldaria.terminalsdk.utils.InitializationRegistry
import io.weldaria.terminalsdk.utils.LinkDeviceException
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.ReaderStageWedgeRecovery
import io.weldaria.terminalsdk.utils.TerminalInitializationGate
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

/**
 * A connected terminal. Connecting provisions the reader and links it to the terminal (in the
 * background; every operation waits for it). Card operations (purchase, refund, authorize) open
 * the reader UI through the reader SDK, send the card's encrypted envelope to the transaction API
 * and read the PIN when the host asks for it; the others (capture, tip, increment, reverse,
 * reconcile, intent queries) are plain API calls. Results arrive through the listeners, on the main
 * thread.
 */
class Terminal internal constructor(
    internal val networkParams: NetworkParams,
    internal val terminalSharedPreferences: TerminalSharedPreferences,
    internal val activity: Activity,
    internal val uuid: String,
    internal val readerCoreUI: ReaderCoreUI,
    internal val tid: String,
    val name: String?,
    internal val uiDockPosition: UiDockPosition? = UiDockPosition.BOTTOM_CENTER,
    internal val uiPresentationMode: UiPresentationMode? = null,
    internal val supportSecondDisplay: SupportSecondDisplay = SupportSecondDisplay.DISABLE,
    internal val pinPosition: PinPosition = PinPosition.PRIMARY,
    internal val secondDisplayDockPosition: UiDockPosition? = null,
    internal val pinDialogPosition: Int = android.view.Gravity.BOTTOM,
) {

    //region Identity and state

    /** The session UUID this terminal's credentials are stored under. */
    internal val terminalUUID: String get() = uuid

    fun getTerminalUUID(): String = uuid

    fun getTid(): String = tid

    /** The reader profile id the link returned; card reads run against it. */
    @Volatile
    internal var mTerminalId: String? = null

    /** True once the reader is provisioned and linked. */
    @Volatile
    internal var isReady: Boolean = false

    /** The reader core card operations run on. */
    internal val activeReaderCore: ReaderCoreUI get() = readerCoreUI

    /** The envelope of the last card read (or PIN read), in the form the API takes. */
    internal lateinit var readerEnvelope: ReaderEnvelope

    /** Transactions whose card was removed; their late reader results are dropped. */
    internal val cardRemovedTransactions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The contact purchase waiting for its EMV-data completion, and the reply stored for it. */
    @Volatile
    internal var lastContactTransactionUuid: String? = null

    @Volatile
    internal var lastEmvDataPurchaseResponse: PurchaseResponse? = null

    @Volatile
    private var readerConfig: ReaderConfig? = null

    internal val stalledTransactionMessage: String =
        "The transaction did not complete. Check its status before trying again."

    /**
     * Background work of this terminal. An exception escaping a transaction coroutine is turned
     * into a failure of that transaction by TransactionExceptionHandler.
     */
    internal val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + TransactionExceptionHandler(this))

    //endregion

    //region Network

    /**
     * Retries a 401 once with refreshed terminal credentials; a 401 of the refresh call itself is
     * given up, like the POS authenticator does.
     */
    private val transactionAuthenticator = Authenticator { _: Route?, response: Response ->
        if (response.request.url.toString().contains("terminals/v1/refresh")) return@Authenticator null
        synchronized(this) {
            val current = terminalSharedPreferences.getTransactionAccessToken(uuid)
            val sent = response.request.header("Authorization")
            if (sent != null && current.isNotEmpty() && !sent.contains(current, ignoreCase = true)) {
                return@Authenticator response.request.withBearer(current)
            }
            val refreshed = runBlocking(Dispatchers.IO) {
                RefreshTransactionTokenUseCase(serverSwitcher, terminalSharedPreferences, uuid)(sent)
            }
            if (refreshed.isSuccess) response.request.withBearer(terminalSharedPreferences.getTransactionAccessToken(uuid))
            else null
        }
    }

    internal val serverSwitcher: ServerSwitcher<TransactionServiceApi> = ServiceClients.serverSwitcher(
        context = activity.applicationContext,
        service = TransactionServiceApi::class.java,
        server1Url = ServerUrls.transactionServer1,
        server2Url = ServerUrls.transactionServer2,
        accessToken = { terminalSharedPreferences.getTransactionAccessToken(uuid) },
        refreshToken = { terminalSharedPreferences.getTransactionRefreshToken(uuid) },
        authenticator = transactionAuthenticator,
    )

    private val transactionResultListener = SendTransactionResultListener()

    internal fun provideSendTransactionUseCase() = SendTransactionUseCase(serverSwitcher, transactionResultListener)
    internal fun provideAuthorizeUseCase() = AuthorizeUseCase(serverSwitcher)
    internal fun provideRefundTransactionUseCase() = RefundTransactionUseCase(serverSwitcher)
    internal fun provideOpenRefundUseCase() = OpenRefundUseCase(serverSwitcher)
    internal fun providePurchaseVoidUseCase() = SendPurchaseVoidUseCase(serverSwitcher)
    internal fun provideRefundVoidUseCase() = RefundVoidUseCase(serverSwitcher)
    internal fun provideSendInstallmentsUseCase() = SendInstallmentsUseCase(serverSwitcher, SendInstallmentsResultListener())
    internal fun provideRoutingExecuteUseCase() = RoutingExecuteUseCase(serverSwitcher, RoutingExecuteResultListener())
    internal fun provideRoutingInstallmentsUseCase() = RoutingInstallmentsUseCase(serverSwitcher, RoutingInstallmentsResultListener())
    internal fun provideRoutingLookupUseCase() = RoutingLookupUseCase(serverSwitcher)
    internal fun providePurchaseWithTipUseCase() =
        PurchaseWithTipUseCase(serverSwitcher, PurchaseWithTipResultListener())
    internal fun provideCaptureAuthorizationUseCase() = CaptureAuthorizationUseCase(serverSwitcher)
    internal fun provideCaptureAuthorizationWithTapUseCase() = CaptureAuthorizationWithTapUseCase(serverSwitcher)
    internal fun provideIncrementAuthorizationUseCase() = IncrementAuthorizationUseCase(serverSwitcher)
    internal fun provideReverseIntentUseCase() = ReverseIntentUseCase(serverSwitcher)
    internal fun provideReconcileUseCase() = ReconcileUseCase(serverSwitcher)
    internal fun provideVoidUseCase() = VoidUseCase(serverSwitcher)
    internal fun provideQrCancelUseCase() = QrCancelUseCase(serverSwitcher)
    internal fun providePollQrStatusUseCase() = PollQrStatusUseCase(serverSwitcher)

    //endregion

    //region Initialization: provision and link the reader

    internal val initializationGate = TerminalInitializationGate(
        terminalUUID = uuid,
        registry = InitializationRegistry.shared,
        now = ElapsedRealtimeProvider,
        breadcrumb = ReadinessBreadcrumbLogger,
    )

    /** Waits until the reader is linked; throws the failure when initialization failed. */
    internal suspend fun awaitInitialization() {
        initializationGate.await("connect")
    }

    /** Waits for initialization to end, whatever its outcome; the caller checks [isReady]. */
    internal suspend fun awaitTerminalReadiness(phase: String) {
        runCatching { initializationGate.await(phase) }
    }

    /** Provisions the reader and returns its device token. */
    internal suspend fun provisionDevice(): String = suspendCancellableCoroutine { continuation ->
        readerCoreUI.provision(ProvisionDeviceCallback(continuation))
    }

    /**
     * Links the provisioned reader to this terminal with the reader token the connect call stored;
     * LinkDeviceListener records the profile id and marks the terminal ready.
     */
    internal suspend fun linkDevice(deviceToken: String) {
        val readerToken = terminalSharedPreferences.getReaderToken(uuid)
            ?: throw LinkDeviceException("No reader token stored for terminal $tid")
        if (LoggerEnabler.enableLogs) Timber.tag("LinkDevice").d("Linking reader (device token present: ${deviceToken.isNotEmpty()})")
        suspendCancellableCoroutine { continuation ->
            readerCoreUI.linkTerminal(readerToken, LinkDeviceListener(continuation, this))
        }
        readerConfig = fetchReaderConfig()
    }

    /** The reader configuration (currency, schemes) fetched after linking, or null before. */
    internal fun getTerminalConfig(): ReaderConfig? = readerConfig

    private suspend fun fetchReaderConfig(): ReaderConfig? {
        val profileId = mTerminalId ?: return null
        return runCatching {
            suspendCancellableCoroutine<ReaderConfig> { continuation ->
                readerCoreUI.getReaderConfig(profileId, object : GetConfigCallBack {
                    override fun onSuccess(readerConfig: ReaderConfig) {
                        if (continuation.isActive) continuation.resume(readerConfig)
                    }

                    override fun onError(error: WeldaRiaError) {
                        if (continuation.isActive) continuation.resumeWithException(WeldariaException.fromReaderError(error))
                    }
                })
            }
        }.getOrNull()
    }

    //endregion

    //region Relinking

    internal val relinkMutex = Mutex()

    @Volatile
    internal var relinkInProgress: Boolean = false

    /**
     * A reader error saying the reader profile is missing means the link was lost: the reader is
     * provisioned and linked again in the background (SlotAgeMs), once at a time.
     */
    internal fun recoverReaderLinkInBackgroundIfNeeded(error: WeldaRiaError, surface: String) {
        if (!isMissingProfileError(error)) return
        synchronized(this) {
            if (relinkInProgress) return
            relinkInProgress = true
        }
        InitializationRegistry.shared.begin(uuid)
        val start = System.currentTimeMillis()
        scope.launch { SlotAgeMs(this@Terminal, start, surface, mapOf("terminal_uuid" to uuid)).run() }
    }

    internal fun reportMissingProfileError(error: WeldaRiaError, surface: String) {
        if (!isMissingProfileError(error)) return
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.relink",
            message = "reader profile missing",
            level = "warning",
            data = mapOf("surface" to surface, "terminal_uuid" to uuid),
        )
        recoverReaderLinkInBackgroundIfNeeded(error, surface)
    }

    private fun isMissingProfileError(error: WeldaRiaError): Boolean =
        error.message?.contains("profile", ignoreCase = true) == true &&
            (error.message?.contains("not found", ignoreCase = true) == true ||
                error.message?.contains("missing", ignoreCase = true) == true)

    /** A reader found again after a device reconnect: a wedged reader stage is recovered. */
    internal fun recoverWedgedReaderStage(deviceName: String) {
        val stage = synchronized(readerStageWatchdogLock) { readerStageWatchdogStage } ?: return
        if (!ReaderStageWedgeRecovery.isRecoverableStage(stage)) return
        val since = synchronized(readerStageWatchdogLock) { readerStageSince }
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("Recovering reader stage %s after %s reappeared", stage, deviceName)
        ReaderStageWedgeRecovery.recover(stage, SystemClock.elapsedRealtime() - since, RecoverWedgedReaderStageHooks(this))
    }

    //endregion

    //region Purchase slots (one in-flight request per transaction id)

    private val purchaseSlots = PurchaseSlotRegistry()

    internal fun tryAcquirePurchase(transactionId: String, type: String): Boolean {
        val acquired = purchaseSlots.tryAcquire(transactionId, type)
        if (acquired) {
            val key = PurchaseSlotRegistry.normalizeKey(transactionId)
            inFlightIntents[key] = type
            currentInFlightIntentId = transactionId
            setCorrelationTag("intent_id", transactionId)
            setCorrelationTag("transaction_type", type)
        }
        return acquired
    }

    internal fun releasePurchase(transactionId: String) {
        purchaseSlots.release(transactionId)
        val key = PurchaseSlotRegistry.normalizeKey(transactionId)
        inFlightIntents.remove(key)
        terminalAwaitingRelease.remove(key)
        if (currentInFlightIntentId?.let { PurchaseSlotRegistry.normalizeKey(it) } == key) currentInFlightIntentId = null
    }

    internal fun markPurchaseReaderProcessed(transactionId: String): Boolean =
        purchaseSlots.markReaderProcessed(transactionId)

    internal fun trackReadCardListener(transactionId: String, listener: ReadCardListener): ReadCardListener =
        TrackReadCardListener(listener, this, transactionId)

    /** Releases the slot when the purchase ends, whichever way. */
    internal fun trackSendTransactionListener(transactionId: String, listener: SendTransactionListener): SendTransactionListener =
        io.weldaria.terminalsdk.listeners.forwardingListener(
            delegate = listener,
            onFailure = { releasePurchase(transactionId) },
            onCompleted = { releasePurchase(transactionId) },
        )

    //endregion

    //region Public operations

    /**
     * Card purchase of [amount] minor units; [referenceNumber] is the intent id, so a repeated
     * request with the same reference is reported as a duplicate. [organizationCode] and
     * [customTip] are only recorded with the transaction's crash-report tags.
     */
    fun purchase(
        amount: Long,
        organizationCode: String?,
        referenceNumber: String,
        customTip: String,
        readCardListener: ReadCardListener,
        sendTransactionListener: SendTransactionListener,
    ) {
        if (!isValidAmount(amount)) {
            runOnMainThread(InvalidPurchaseAmountReporter(sendTransactionListener))
            return
        }
        organizationCode?.let { setCorrelationTag("organization_code", it) }
        if (customTip.isNotBlank()) setCorrelationTag("custom_tip", customTip)
        setCorrelationTag("amount", amount.toString())
        scope.launch {
            PurchaseStarter(
                terminal = this@Terminal,
                transactionId = referenceNumber,
                listener = readCardListener,
                sendTransactionListener = sendTransactionListener,
                amount = amount,
                scheme = null,
                reference = referenceNumber,
                cardSchemeDetailsId = null,
                merchantInfoId = null,
                reconciliationHeaderId = null,
                contactless = true,
            ).start()
        }
    }

    /** Purchase under a given intent id with an optional customer reference. */
    fun purchase(
        amount: Long,
        intentId: String,
        customerReferenceNumber: String?,
        readCardListener: ReadCardListener,
        sendTransactionListener: SendTransactionListener,
    ) {
        if (!isValidAmount(amount)) {
            runOnMainThread(InvalidPurchaseAmountReporter(sendTransactionListener))
            return
        }
        scope.launch {
            PurchaseStarter(
                terminal = this@Terminal,
                transactionId = intentId,
                listener = readCardListener,
                sendTransactionListener = sendTransactionListener,
                amount = amount,
                scheme = null,
                reference = customerReferenceNumber,
                cardSchemeDetailsId = null,
                merchantInfoId = null,
                reconciliationHeaderId = null,
                contactless = true,
            ).start()
        }
    }

    /**
     * Card refund of [amount] minor units under the new intent [referenceNumber]. With
     * [upTransaction] (the original intent) the refund is tied to that purchase; without it an
     * open refund is made, carrying [customerReferenceNumber].
     */
    fun refund(
        amount: Long,
        customerReferenceNumber: String,
        referenceNumber: String,
        upTransaction: String?,
        customTip: String,
        readCardListener: ReadCardListener,
        refundTransactionListener: RefundTransactionListener,
    ) {
        if (LoggerEnabler.enableLogs && customTip.isNotEmpty()) Timber.tag("Terminal").d("Refund tip ignored: %s", customTip)
        startRefund(amount, customerReferenceNumber, upTransaction, referenceNumber, readCardListener, refundTransactionListener)
    }

    /** Refund of [transactionId] (the original intent, when known) under the new [intentId]. */
    fun refund(
        amount: Long,
        customerReferenceNumber: String?,
        transactionId: String?,
        intentId: String,
        enableExternalTapToPay: Boolean?,
        readCardListener: ReadCardListener,
        refundListener: RefundTransactionListener,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("Refund (external tap to pay: %s)", enableExternalTapToPay)
        startRefund(amount, customerReferenceNumber.orEmpty(), transactionId, intentId, readCardListener, refundListener)
    }

    private fun startRefund(
        amount: Long,
        customerReferenceNumber: String,
        originalIntentId: String?,
        intentId: String,
        readCardListener: ReadCardListener,
        listener: RefundTransactionListener,
    ) {
        if (!isValidAmount(amount)) {
            runOnMainThread(RefundFailureNotifier(listener, IllegalArgumentException("Invalid payment amount. Must be between 1 and 999999999999 minor units.")))
            return
        }
        scope.launch {
            awaitTerminalReadiness("startRefund")
            if (!isReady) {
                runOnMainThread(RefundNotReadyAction(readCardListener))
                return@launch
            }
            if (!tryAcquirePurchase(intentId, "refund")) {
                runOnMainThread(RefundFailureNotifier(listener, DuplicateInFlightIntentException(intentId)))
                return@launch
            }
            val trackedReadCard = trackReadCardListener(intentId, readCardListener)
            val tracked = io.weldaria.terminalsdk.listeners.forwardingListener(
                delegate = listener,
                onFailure = { releasePurchase(intentId) },
                onCompleted = { releasePurchase(intentId) },
            )
            if (originalIntentId.isNullOrEmpty()) {
                performCardRead(
                    transactionType = TransactionType.REFUND,
                    intentId = intentId,
                    amount = amount,
                    scheme = null,
                    readCardListener = trackedReadCard,
                    reference = customerReferenceNumber,
                    openRefundListener = OpenRefundAdapter(tracked),
                )
            } else {
                performCardRead(
                    transactionType = TransactionType.REFUND,
                    intentId = intentId,
                    amount = amount,
                    scheme = null,
                    readCardListener = trackedReadCard,
                    reference = customerReferenceNumber,
                    refundListener = tracked,
                    refundReference = originalIntentId,
                )
            }
        }
    }

    /** Card authorization (a hold) of [amount] minor units under the intent [intentUuid]. */
    fun authorize(
        amount: Long,
        scheme: PaymentCardScheme?,
        intentUuid: String,
        customerReferenceNumber: String?,
        readCardListener: ReadCardListener,
        authorizeListener: AuthorizeListener,
    ) {
        if (!isValidAmount(amount)) {
            runOnMainThread(InvalidAuthorizeAmountFailure(authorizeListener))
            return
        }
        scope.launch {
            awaitTerminalReadiness("startAuthorize")
            if (!isReady) {
                runOnMainThread(ReaderNotReadyAction(readCardListener))
                return@launch
            }
            if (!tryAcquirePurchase(intentUuid, "authorize")) {
                runOnMainThread {
                    authorizeListener.onAuthorizeFailure(AuthorizeFailure.Failure("Duplicate request for an in-flight transaction"))
                    authorizeListener.onWeldariaException(DuplicateInFlightIntentException(intentUuid))
                }
                return@launch
            }
            performCardRead(
                transactionType = TransactionType.AUTHORIZATION,
                intentId = intentUuid,
                amount = amount,
                scheme = scheme,
                readCardListener = trackReadCardListener(intentUuid, readCardListener),
                reference = customerReferenceNumber ?: intentUuid,
                authorizeListener = io.weldaria.terminalsdk.listeners.forwardingListener(
                    delegate = authorizeListener,
                    onFailure = { releasePurchase(intentUuid) },
                    onCompleted = { releasePurchase(intentUuid) },
                ),
            )
        }
    }

    /**
     * Captures [amount] minor units of the authorization [authorizationIntentUuid] under the new
     * intent [captureUuid].
     */
    fun captureAuthorization(
        amount: Long,
        captureUuid: String,
        authorizationIntentUuid: String,
        captureAuthorizationListener: CaptureAuthorizationListener,
    ) {
        scope.launch {
            CaptureAuthorizationSender(this@Terminal, amount, captureUuid, authorizationIntentUuid, captureAuthorizationListener)()
        }
    }

    internal suspend fun sendCaptureAuthorizationRequest(
        amount: Long,
        transactionId: String,
        referenceId: String,
        listener: CaptureAuthorizationListener,
    ) {
        captureAuthorizationFlow(amount.toDouble(), referenceId, transactionId, listener)
    }

    /** Adds a tip of [customTip] minor units to the purchase intent [originalUuid]. */
    fun tipTransaction(originalUuid: String, customTip: Long, tipTransactionListener: TipTransactionListener) {
        scope.launch { TipUseCase(serverSwitcher)(tipTransactionListener, originalUuid, customTip) }
    }

    /**
     * Raises the authorization [originalAuthorizationUUID] by [amount] minor units, as the new
     * intent [authorizationUUID].
     */
    fun incrementAuthorization(
        amount: Long,
        originalAuthorizationUUID: String,
        authorizationUUID: String,
        incrementAuthorizationListener: IncrementAuthorizationListener,
    ) {
        scope.launch {
            incrementAuthorizationContinuation(incrementAuthorizationListener, this@Terminal, amount,
                originalAuthorizationUUID, authorizationUUID)
        }
    }

    /** Reverses (voids) the intent [intentUUID]. */
    fun reverseTransaction(intentUUID: String, reverseTransactionListener: ReverseTransactionListener) {
        startReverseTimeoutGuard(intentUUID, reverseTransactionListener)
        scope.launch {
            ReverseIntentCoroutine(reverseTransactionListener, this@Terminal, intentUUID)()
            // The reply came, approved or refused: nothing stalled.
            reverseTimeoutGuards.remove(intentUUID)?.cancel()
        }
    }

    /** Closes the batch (end of day) and returns its reconciliation receipt. */
    fun reconcile(listener: ReconcileListener) {
        scope.launch { InFlightForAction(this@Terminal, listener)() }
    }

    fun getIntent(intentId: String, listener: GetIntentListener) {
        scope.launch { GetIntentUseCase(serverSwitcher)(intentId, listener) }
    }

    fun getIntentsList(page: Int, limit: Int, listener: GetIntentsListListener) {
        getIntentsList(page, limit, null, null, listener)
    }

    fun getIntentsList(
        page: Int?,
        limit: Int?,
        startDate: String?,
        endDate: String?,
        getIntentsListListener: GetIntentsListListener,
    ) {
        scope.launch {
            GetIntentsListUseCase(serverSwitcher)(
                page, limit, null, null, null, null, null, startDate, endDate, null, getIntentsListListener,
            )
        }
    }

    fun getReconciliation(uuid: String, listener: GetReconciliationListener) {
        scope.launch { GetReconciliationUseCase(serverSwitcher)(uuid, listener) }
    }

    fun getReconciliationList(page: Int, pageSize: Int, getReconciliationListListener: GetReconciliationListListener) {
        scope.launch { GetReconciliationListUseCase(serverSwitcher)(page, pageSize, null, null, getReconciliationListListener) }
    }

    internal fun getWebsocketConnection(listener: GetWebsocketConnectionListener) {
        scope.launch { GetWebsocketConnectionUseCase(serverSwitcher)(listener) }
    }

    /** Closes the reader UI of the card read in progress. */
    fun cancelReading() {
        runOnMainThread { runCatching { activeReaderCore.dismissReaderUi() } }
        markReaderDismissCompleted()
    }

    //endregion

    //region Card read

    internal fun startPurchaseInternal(
        amountInt: Long,
        transactionType: TransactionType,
        scheme: PaymentCardScheme?,
        transactionId: String,
        reference: String?,
        receiptListener: ReadCardListener,
        sendListener: SendTransactionListener,
        cardSchemeDetailsId: Long?,
        merchantInfoId: Long?,
        reconciliationHeaderId: Long?,
        allowMsr: Boolean,
    ) {
        if (LoggerEnabler.enableLogs) {
            Timber.tag("Purchase").d("Starting %s %s (msr=%s, cardSchemeDetails=%s, merchantInfo=%s, reconciliationHeader=%s)",
                transactionType, transactionId, allowMsr, cardSchemeDetailsId, merchantInfoId, reconciliationHeaderId)
        }
        performCardRead(
            transactionType = transactionType,
            intentId = transactionId,
            amount = amountInt,
            scheme = scheme,
            readCardListener = receiptListener,
            reference = reference ?: transactionId,
            sendListener = sendListener,
        )
    }

    /**
     * Opens the reader UI for one card read; the outcome reaches PerformCardReadCallBack, which
     * sends the card to the API through the listener given here.
     */
    private fun performCardRead(
        transactionType: TransactionType,
        intentId: String,
        amount: Long,
        scheme: PaymentCardScheme?,
        readCardListener: ReadCardListener,
        reference: String,
        sendListener: SendTransactionListener? = null,
        refundListener: RefundTransactionListener? = null,
        openRefundListener: OpenRefundListener? = null,
        purchaseVoidListener: SendPurchaseVoidListener? = null,
        refundVoidListener: RefundVoidListener? = null,
        authorizeListener: AuthorizeListener? = null,
        installmentsRequest: InstallmentsRequest? = null,
        routingRequest: RoutingRequest? = null,
        tipAmount: Long? = null,
        refundReference: String? = null,
    ) {
        val profileId = mTerminalId
        if (profileId == null) {
            runOnMainThread(ReaderNotReadyAction(readCardListener))
            releasePurchase(intentId)
            return
        }
        val startedAt = System.currentTimeMillis()
        cardRemovedTransactions.remove(intentId)
        setCorrelationTag("intent_id", intentId)
        setCorrelationTag("amount", amount.toString())
        setCorrelationTag("transaction_type", transactionType.name)
        logReceiptNfcTrace(intentId, transactionType, startedAt, "card read requested")
        val callback = PerformCardReadCallBack(
            stopped = Ref.BooleanRef(),
            terminal = this,
            intentId = intentId,
            transactionType = transactionType,
            startedAt = startedAt,
            readCardListener = readCardListener,
            sendListener = sendListener,
            refundListener = refundListener,
            openRefundListener = openRefundListener,
            purchaseVoidListener = purchaseVoidListener,
            refundVoidListener = refundVoidListener,
            authorizeListener = authorizeListener,
            installmentsRequest = installmentsRequest,
            reconcileRequest = null,
            contactlessRequest = null,
            pinEntered = Ref.BooleanRef(),
            receiptShareStarted = Ref.BooleanRef(),
            routingRequest = routingRequest,
            reference = reference,
            timestamp = startedAt,
            tipAmount = tipAmount,
            secondaryAmount = null,
            extraAmount = null,
            tipEnabled = tipAmount != null,
            refundReference = refundReference,
        )
        val config = readerConfig
        val builder = ReadCardUIParamsBuilder()
            .profileId(profileId)
            .transactionType(transactionType)
            .amount(amount)
            .otherAmount(tipAmount ?: 0L)
            .currencyDefaultFractionDigits(config?.currencyDefaultFractionDigits ?: 2)
            .scheme(scheme)
            .activity(activity)
            .pinPosition(pinDialogPosition)
            .readerJobCallBack(callback)
        config?.currencyNumericCode?.let { builder.currencyNumericCode(it) }
        readerDismissPending()
        runOnMainThread {
            try {
                readerCoreUI.readCard(builder.build())
                runCatching { readCardListener.onReaderDisplayed() }
            } catch (e: Exception) {
                releasePurchase(intentId)
                markReaderDismissCompleted()
                ReadCardExceptionFailureReporter(readCardListener, e)()
            }
        }
    }

    /** The reader's envelope in the form the API takes (same JSON fields). */
    internal fun toTerminalSdkReaderEnvelope(envelope: io.weldaria.softpos.library.ReaderEnvelope): ReaderEnvelope =
        ReaderEnvelope(
            card_envelope = json.decodeFromString(envelope.card_envelope.toJson().toString()),
            pin_envelope = envelope.pin_envelope?.let { json.decodeFromString(it.toJson().toString()) },
        )

    internal fun toTerminalSdkVas(vas: io.weldaria.softpos.kernelsdk.Vas?): Vas? =
        vas?.let { Vas(data = it.data, merchant_id = it.merchant_id) }

    internal fun updateCardInterface(intentId: String, jobState: ReaderJobState) {
        if (jobState is ReaderJobState.Reader.Reading) setCorrelationTag("card_interface", "contactless")
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").v("card interface update %s %s", intentId, jobState::class.java.simpleName)
    }

    internal fun isCardRemovedErrorMessage(message: String?): Boolean =
        message?.contains("card removed", ignoreCase = true) == true

    internal fun isCardRemovedError(error: WeldaRiaError): Boolean = isCardRemovedErrorMessage(error.message)

    internal fun isCardRemovedTransaction(intentId: String): Boolean = intentId in cardRemovedTransactions

    internal fun isTransactionAmountLimitError(message: String?): Boolean =
        message?.contains("exceeds the maximum limit", ignoreCase = true) == true

    /**
     * The reader's result holds the card data only; a kernel decline reaches the SDK as a
     * Reader.Error, so no result state is itself a decline.
     */
    internal fun isKernelDeclined(jobState: ReaderJobState): Boolean =
        jobState is ReaderJobState.Reader && jobState.javaClass.simpleName == "KernelDeclined"

    /**
     * A card read by contact (chip) completes the transaction after the online reply, so its reply
     * waits for the card; a tapped card's reply is final at once.
     */
    private fun isContactRead(envelope: io.weldaria.softpos.library.ReaderEnvelope): Boolean =
        envelope.card_envelope.type.equals("contact", ignoreCase = true)

    /** Likewise, a result state never asks for a reversal by itself. */
    internal fun extractIsReversalRequired(jobState: ReaderJobState): Boolean =
        jobState is ReaderJobState.Reader && jobState.javaClass.simpleName == "ReversalRequired"

    /** Recognised by simple class name, as the reader UI recognises it. */
    internal fun isHostActionRequiredState(jobState: ReaderJobState): Boolean =
        jobState is ReaderJobState.Reader && jobState.javaClass.simpleName == "HostActionRequired"

    internal fun isCurrencyMismatchState(jobState: ReaderJobState): Boolean =
        jobState is ReaderJobState.Reader && jobState.javaClass.simpleName == "CurrencyMismatch"

    internal fun playSingleBeep() {
        runCatching { io.weldaria.terminalsdk.utils.Beeper.getBeep().play() }
    }

    internal fun markReaderSessionLive(readCardListener: ReadCardListener) {
        setCurrentInFlightStage("reader-live")
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").v("reader session live for %s", readCardListener.javaClass.simpleName)
    }

    /** Sends a NFC receipt share for a finished intent when the reader supports it; logged only. */
    internal fun startIntentReceiptNfcShare(intentId: String) {
        if (LoggerEnabler.enableLogs) Timber.tag("ReceiptNfcTrace").d("receipt share for intent=%s", intentId)
    }

    /**
     * Host actions the SDK cannot carry out end the read: the listener of the operation gets a
     * failure with [jobResponse] and the reader UI is closed.
     */
    internal fun abortHostAction(
        jobResponse: String,
        readCardListener: ReadCardListener,
        purchaseListener: SendTransactionListener?,
        refundListener: RefundTransactionListener?,
        openRefundListener: OpenRefundListener?,
        authorizeListener: AuthorizeListener?,
    ) {
        markReaderDismissCompleted()
        runOnMainThread {
            runCatching { activeReaderCore.dismissReaderUi() }
            UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Throwable(jobResponse)))
            readCardListener.onReaderError(jobResponse)
            readCardListener.onReadCardFailure(ReadCardFailure.GeneralFailure(jobResponse))
            when {
                purchaseListener != null -> purchaseListener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(jobResponse))
                refundListener != null -> refundListener.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure(jobResponse))
                openRefundListener != null -> openRefundListener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure(jobResponse))
                authorizeListener != null -> authorizeListener.onAuthorizeFailure(AuthorizeFailure.Failure(jobResponse))
            }
            readCardListener.onWeldariaException(WeldariaException.local(jobResponse))
        }
    }

    internal fun handleHostActionRequired(
        jobState: ReaderJobState,
        transactionType: TransactionType,
        intentId: String,
        reference: String,
        readCardListener: ReadCardListener,
        purchaseListener: SendTransactionListener?,
        refundListener: RefundTransactionListener?,
        openRefundListener: OpenRefundListener?,
        authorizeListener: AuthorizeListener?,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("Host action %s for %s %s (%s)", jobState, transactionType, intentId, reference)
        releasePurchase(intentId)
        abortHostAction("Host action required: the card asks for an action this terminal cannot perform",
            readCardListener, purchaseListener, refundListener, openRefundListener, authorizeListener)
    }

    internal fun handleCurrencyMismatchState(
        jobState: ReaderJobState,
        intentId: String,
        readCardListener: ReadCardListener,
        purchaseListener: SendTransactionListener?,
        refundListener: RefundTransactionListener?,
        openRefundListener: OpenRefundListener?,
        authorizeListener: AuthorizeListener?,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("Currency mismatch %s for %s", jobState, intentId)
        releasePurchase(intentId)
        abortHostAction("The card currency does not match the terminal currency",
            readCardListener, purchaseListener, refundListener, openRefundListener, authorizeListener)
    }

    //endregion

    //region Sending a card read to the API

    /**
     * Runs [suspendSend] for [transactionIntentId] in the terminal scope. If it throws,
     * TransactionExceptionHandler finds the TransactionTag and runs [send], the failure report of
     * that operation.
     */
    internal fun launchReaderSend(transactionIntentId: String, send: () -> Unit, suspendSend: suspend () -> Unit): Job =
        scope.launch(TransactionTag(transactionIntentId, send)) {
            markInFlightSubStage("sending")
            suspendSend()
        }

    internal fun sendPurchase(
        readerResult: ReaderEnvelope,
        location: Location,
        transactionIntentId: String,
        reference: String,
        secondaryAmount: Long?,
        extraAmount: Long?,
        sendListener: SendTransactionListener,
        info: io.weldaria.softpos.library.ReaderEnvelope,
        vas: Vas?,
        manualTransactionConfirmation: Boolean,
    ) {
        launchReaderSend(transactionIntentId, { terminalizeStalledSend(transactionIntentId, sendListener) }) {
            val contact = isContactRead(info)
            val transactionId = UUID.randomUUID().toString()
            if (contact) lastContactTransactionUuid = transactionIntentId
            val pinRequired = provideSendTransactionUseCase()(
                readerResult, location, transactionIntentId, reference, secondaryAmount, extraAmount,
                trackConfirmation(transactionIntentId, sendListener, manualTransactionConfirmation),
                afterPin = false,
                pinRetryCount = 0,
                transactionId = transactionId,
                onIntermediatePurchaseResponse = buildIntermediatePurchaseResponseHandler(contact, transactionIntentId, sendListener),
                vas = vas,
                isOnline = true,
            )
            if (pinRequired) {
                handlePinFlow(location, transactionIntentId, reference, secondaryAmount, extraAmount, sendListener,
                    info, 0, contact, transactionId, reference, vas ?: Vas(), true)
            }
        }
    }

    /** Confirms the transaction to the server once its reply was received and parsed. */
    private fun trackConfirmation(
        intentId: String,
        listener: SendTransactionListener,
        manual: Boolean,
    ): SendTransactionListener = if (manual) listener else io.weldaria.terminalsdk.listeners.forwardingListener(
        delegate = listener,
        onCompleted = TerminalPurchaseResponseHandler(intentId, this),
    )

    internal suspend fun sendEmvDataPurchase(
        readerResult: ReaderEnvelope,
        location: Location,
        uuid: String,
        reference: String,
        sendListener: SendTransactionListener,
        info: ReaderJobState,
        timestampMs: Long,
        tipAmount: Long?,
        secondaryAmount: Long?,
        extraAmount: Long?,
        existingTransactionId: String?,
        vas: Vas?,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("EMV data completion for %s (%s, read at %d, tip %s)", uuid, info, timestampMs, tipAmount)
        provideSendTransactionUseCase()(
            readerResult, location, uuid, reference, secondaryAmount, extraAmount,
            noopCallbacks(sendListener),
            afterPin = false,
            originalContactTransactionUuid = existingTransactionId,
            vas = vas,
            isOnline = false,
        )
    }

    internal fun sendPurchaseWithTip(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        listener: SendTransactionListener,
        info: io.weldaria.softpos.library.ReaderEnvelope,
        timestampMs: Long,
        finalAmount: Long,
        secondaryAmount: Long?,
        extraAmount: Long?,
        adviceId: String?,
        adviceFinalStatus: Boolean,
        vas: Vas?,
        isTip: Boolean,
    ) {
        val tipListener = listener as? SendPurchaseWithTipListener ?: return sendPurchase(
            readerResult, location, intentId, reference, secondaryAmount, extraAmount, listener, info, vas, false,
        )
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("Purchase with tip %s (read at %d, advice %s/%s, tip=%s)", intentId, timestampMs, adviceId, adviceFinalStatus, isTip)
        launchReaderSend(intentId, { terminalizeStalledSend(intentId, listener) }) {
            val contact = isContactRead(info)
            providePurchaseWithTipUseCase()(
                readerResult, location, intentId, reference,
                io.weldaria.terminalsdk.listeners.forwardingListener(tipListener, onCompleted = PurchaseCompletionHandler(intentId, this@Terminal)),
                amount = secondaryAmount ?: 0L,
                otherAmount = finalAmount,
                surchargeAmount = extraAmount,
                afterPin = false,
                onIntermediatePurchaseResponse = buildIntermediatePurchaseResponseHandler(contact, intentId, listener),
            )
        }
    }

    internal fun sendRefund(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        originalTransactionId: String,
        reference: String,
        listener: RefundTransactionListener,
    ) {
        launchReaderSend(intentId, RefundStalledAction(this, intentId, listener)) {
            val tracked = io.weldaria.terminalsdk.listeners.forwardingListener(listener, onCompleted = RefundResponseConfirmer(this@Terminal))
            val pinRequired = provideRefundTransactionUseCase()(
                readerResult, location, originalTransactionId, intentId, reference, tracked,
                onIntermediateRefundResponse = buildIntermediateRefundResponseHandler(
                    callbackHandled = false,
                    sessionReference = intentId,
                    operationMode = "refund",
                    onSuccess = RefundResponseHandler(tracked),
                    onFailure = RefundPinReadFailureHandler(tracked),
                ),
            )
            if (pinRequired) {
                handleRefundPinFlow(location, originalTransactionId, intentId, reference, tracked, readerEnvelopeSource(), 0, false)
            }
        }
    }

    internal fun sendRefundOpen(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        listener: OpenRefundListener,
    ) {
        launchReaderSend(intentId, StalledOpenRefundAction(this, intentId, listener)) {
            val pinRequired = provideOpenRefundUseCase()(
                readerResult, location, intentId, reference, listener,
                onIntermediateRefundResponse = buildIntermediateRefundResponseHandler(
                    callbackHandled = false,
                    sessionReference = intentId,
                    operationMode = "open refund",
                    onSuccess = listener::onOpenRefundCompleted,
                    onFailure = { message ->
                        listener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure(message))
                        listener.onWeldariaException(WeldariaException.local(message))
                    },
                ),
            )
            if (pinRequired) handleOpenRefundPinFlow(location, intentId, reference, listener, readerEnvelopeSource(), 0, false)
        }
    }

    internal fun sendPurchaseVoid(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        listener: SendPurchaseVoidListener,
    ) {
        launchReaderSend(intentId, TerminalizeStalledPurchaseVoidAction(this, intentId, listener)) {
            PurchaseVoidSender(this@Terminal, readerResult, location, intentId, reference, listener).send()
        }
    }

    internal fun refundVoid(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        listener: RefundVoidListener,
    ) {
        launchReaderSend(intentId, { terminalizeStalled(intentId, VoidTransactionAction(listener, this)) }) {
            provideRefundVoidUseCase()(readerResult, location, intentId, reference, listener, false)
        }
    }

    internal fun sendAuthorize(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        secondaryAmount: Long?,
        extraAmount: Long?,
        listener: AuthorizeListener,
    ) {
        launchReaderSend(intentId, StalledAuthorizeHandler(this, intentId, listener)) {
            val envelope = readerEnvelopeSource()
            val contactless = envelope == null || !isContactRead(envelope)
            val pinRequired = provideAuthorizeUseCase()(
                readerResult, location, intentId, reference, secondaryAmount, extraAmount, listener,
                null, 0, null, buildIntermediateAuthorizeResponseHandler(contactless, intentId, listener),
            )
            if (pinRequired && envelope != null) {
                handleAuthorizePinFlow(location, intentId, reference, secondaryAmount, extraAmount, listener, envelope, 0, contactless, null)
            }
        }
    }

    internal fun sendPurchaseInstallments(
        readerResult: ReaderEnvelope,
        location: Location,
        intentId: String,
        reference: String,
        numberOfInstallments: Int,
        listener: InstallmentsListener,
        info: io.weldaria.softpos.library.ReaderEnvelope,
    ) {
        launchReaderSend(intentId, TerminalizeStalledInstallmentsAction(this, intentId, listener)) {
            val pinRequired = provideSendInstallmentsUseCase()(
                readerResult, location, intentId, numberOfInstallments, reference, listener, afterPin = false,
            )
            if (pinRequired) handleInstallmentsPinFlow(location, intentId, numberOfInstallments, reference, listener, info, 0)
        }
    }

    /**
     * Looks up the acquirer routing for the card; the listener gets the routing options with the
     * session to execute one of them in.
     */
    internal fun sendRoutingLookup(
        readerResult: ReaderEnvelope,
        location: Location?,
        intentId: String,
        listener: RoutingLookupListener,
        info: io.weldaria.softpos.library.ReaderEnvelope,
    ) {
        val tracked = io.weldaria.terminalsdk.listeners.forwardingListener(
            delegate = listener,
            onFailure = RoutingFailureReleaser(this, intentId),
            onCompleted = RoutingReleaseAction(this, intentId),
        )
        launchReaderSend(intentId, QrCodeErrorAction(tracked, this)) {
            when (val response = provideRoutingLookupUseCase()(RoutingLookupRequest(readerResult, location))) {
                is ApiResponse.Success -> {
                    val session = RoutingSession(readerResult, intentId, info.pin_envelope != null, location)
                    session.readerCoreEnvelope = info
                    runOnMainThread { tracked.onRoutingLookupCompleted(response.items, session) }
                }

                is ApiResponse.Error -> runOnMainThread {
                    tracked.onRoutingLookupFailure(RoutingLookupFailure.Failure(response.requestException.displayMessage))
                    tracked.onWeldariaException(response.requestException)
                }
            }
        }
    }

    //endregion

    //region PIN flows

    private fun readerEnvelopeSource(): io.weldaria.softpos.library.ReaderEnvelope? = lastReaderCoreEnvelope

    /** The reader's own envelope of the last card read; the PIN read needs it. */
    @Volatile
    private var lastReaderCoreEnvelope: io.weldaria.softpos.library.ReaderEnvelope? = null

    internal fun setReaderCoreEnvelope(envelope: io.weldaria.softpos.library.ReaderEnvelope) {
        lastReaderCoreEnvelope = envelope
    }

    private fun readPin(envelope: io.weldaria.softpos.library.ReaderEnvelope, callBack: io.weldaria.softpos.library.PinJobCallBack) {
        val profileId = mTerminalId ?: return callBack.onReaderError(WeldaRiaError("Terminal not ready"))
        runOnMainThread {
            readerCoreUI.readPin(
                ReadPinParamsBuilder()
                    .profileId(profileId)
                    .activity(activity)
                    .pinPosition(pinDialogPosition)
                    .pinJobCallBack(callBack)
                    .readerEnvelope(envelope)
                    .build()
            )
        }
    }

    internal fun handlePinFlow(
        location: Location,
        transactionId: String,
        cardSchemeDetails: String,
        amount: Long?,
        fee: Long?,
        listener: SendTransactionListener,
        readerEnvelope: io.weldaria.softpos.library.ReaderEnvelope,
        retryCount: Int,
        isContactTransaction: Boolean,
        uuid: String?,
        message: String,
        vas: Vas,
        isOnline: Boolean,
    ) {
        readPin(readerEnvelope, PinReadCallBack(isContactTransaction, this, transactionId, listener, uuid, location,
            cardSchemeDetails, amount, fee, retryCount, message, vas, isOnline, readerEnvelope))
    }

    internal fun handleAuthorizePinFlow(
        location: Location?,
        transactionId: String,
        requestId: String?,
        amount: Long?,
        tip: Long?,
        listener: AuthorizeListener,
        envelope: io.weldaria.softpos.library.ReaderEnvelope,
        attempt: Int,
        contactless: Boolean,
        schemeName: String?,
    ) {
        readPin(envelope, AuthorizePinCallBack(contactless, this, transactionId, listener, location, requestId, amount,
            tip, attempt, schemeName, envelope))
    }

    internal fun handleRefundPinFlow(
        location: Location,
        originalIntentId: String,
        intentId: String,
        reference: String,
        listener: RefundTransactionListener,
        envelope: io.weldaria.softpos.library.ReaderEnvelope?,
        retryCount: Int,
        callbackHandled: Boolean,
    ) {
        envelope ?: return
        readPin(envelope, RefundPinCallBack(this, location, originalIntentId, intentId, reference, listener, retryCount, callbackHandled, envelope))
    }

    internal fun handleOpenRefundPinFlow(
        location: Location,
        sessionReference: String,
        operationMode: String,
        listener: OpenRefundListener,
        envelope: io.weldaria.softpos.library.ReaderEnvelope?,
        promptAttempt: Int,
        callbackHandled: Boolean,
    ) {
        envelope ?: return
        readPin(envelope, OpenRefundPinCallBack(this, location, sessionReference, operationMode, listener, promptAttempt, callbackHandled, envelope))
    }

    internal fun handleInstallmentsPinFlow(
        location: Location,
        reference: String,
        installmentCount: Int,
        cardToken: String,
        listener: InstallmentsListener,
        readerEnvelope: io.weldaria.softpos.library.ReaderEnvelope,
        retries: Int,
    ) {
        readPin(readerEnvelope, InstallmentsPinCallBack(this, location, reference, installmentCount, cardToken, listener, retries, readerEnvelope))
    }

    internal fun handleRoutingExecutePinFlow(
        session: RoutingSession,
        txRef: String,
        purchase: String,
        listener: SendTransactionListener,
        envelope: io.weldaria.softpos.library.ReaderEnvelope,
        step: Int,
        caps: Int?,
        newFlow: Boolean,
    ) {
        readPin(envelope, RoutingPinCallBack(this, session, txRef, purchase, listener, envelope, step, caps, newFlow, installments = false))
    }

    internal fun handleRoutingInstallmentsPinFlow(
        session: RoutingSession,
        txRef: String,
        purchase: String,
        listener: SendTransactionListener,
        envelope: io.weldaria.softpos.library.ReaderEnvelope,
        step: Int,
        caps: Int?,
        newFlow: Boolean,
    ) {
        readPin(envelope, RoutingPinCallBack(this, session, txRef, purchase, listener, envelope, step, caps, newFlow, installments = true))
    }

    /** While a contact transaction waits for its card completion, PIN states are not acted on. */
    internal fun consumeIgnoredPinState(transactionId: String): Boolean = hasPendingPostOnlineContinuation(transactionId)

    //endregion

    //region Replies that wait for the card (post-online continuation)

    /**
     * A reply the server gave for a contact card, held until the card completes the transaction:
     * [deliver] reports it (declined and reversed when the card declines), [fail] reports an error
     * instead.
     */
    private class PendingPostOnline(
        val intentId: String,
        val deliver: (markForReversal: Boolean) -> Unit,
        val fail: (String) -> Unit,
    ) {
        var timeout: Job? = null
    }

    private val pendingPostOnline = ConcurrentHashMap<String, PendingPostOnline>()

    private fun holdForCard(intentId: String, deliver: (Boolean) -> Unit, fail: (String) -> Unit) {
        val pending = PendingPostOnline(intentId, deliver, fail)
        pendingPostOnline.put(PurchaseSlotRegistry.normalizeKey(intentId), pending)?.timeout?.cancel()
        armTimeout(pending)
    }

    private fun armTimeout(pending: PendingPostOnline) {
        pending.timeout?.cancel()
        pending.timeout = scope.launch {
            delay(POST_ONLINE_TIMEOUT_MS)
            // The card never completed: the reply is delivered as it came.
            if (pendingPostOnline.remove(PurchaseSlotRegistry.normalizeKey(pending.intentId), pending)) {
                pending.deliver(false)
            }
        }
    }

    private fun takePending(intentId: String?): PendingPostOnline? {
        val pending = if (intentId != null) pendingPostOnline.remove(PurchaseSlotRegistry.normalizeKey(intentId))
        else pendingPostOnline.keys.firstOrNull()?.let { pendingPostOnline.remove(it) }
        pending?.timeout?.cancel()
        return pending
    }

    internal fun hasPendingPostOnlineContinuation(intentId: String): Boolean =
        pendingPostOnline.containsKey(PurchaseSlotRegistry.normalizeKey(intentId))

    internal fun extendPendingPostOnlineContinuationTimeout(intentId: String) {
        pendingPostOnline[PurchaseSlotRegistry.normalizeKey(intentId)]?.let { armTimeout(it) }
    }

    internal fun clearPendingPostOnlineContinuation(intentId: String) {
        takePending(intentId)
    }

    /** The card completed the transaction: the held reply is delivered. */
    internal fun completePendingPostOnlineContinuation(reason: String, transactionIntentId: String, markForReversal: Boolean): Boolean {
        val pending = takePending(transactionIntentId) ?: return false
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("post-online continuation completed (%s) for %s", reason, transactionIntentId)
        pending.deliver(markForReversal)
        return true
    }

    /** A reader event after the online reply ends the held one (for this intent, else any). */
    internal fun completePendingRead(reason: String, transactionIntentId: String? = null, markForReversal: Boolean = false): Boolean {
        val pending = takePending(transactionIntentId) ?: return false
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("pending read completed (%s) for %s", reason, pending.intentId)
        pending.deliver(markForReversal)
        return true
    }

    /** A reader error after the online reply: the held reply is delivered declined and reversed. */
    internal fun completePendingPostOnlineContinuationIfNeeded(message: String?): Boolean {
        val pending = takePending(null) ?: return false
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("reader error after online reply: %s", message)
        pending.deliver(true)
        return true
    }

    /** The card was removed before completing: the held reply fails with [message]. */
    internal fun failPendingPostOnlineContinuationIfNeeded(intentId: String, message: String): Boolean {
        val pending = takePending(intentId) ?: return false
        pending.fail(message)
        return true
    }

    /**
     * Resolves a held reply without waiting any longer: with [message] it fails, otherwise it is
     * delivered as it came.
     */
    internal fun resolvePendingPostOnline(transactionIntentId: String? = null, message: String? = null): Boolean {
        val pending = takePending(transactionIntentId) ?: return false
        if (message != null) pending.fail(message) else pending.deliver(false)
        return true
    }

    internal fun buildIntermediatePurchaseResponseHandler(
        contact: Boolean,
        transactionId: String,
        listener: SendTransactionListener,
    ): ((PurchaseResponse) -> SendTransactionUseCase.IntermediatePurchaseResponseAction)? =
        if (contact) IntermediatePurchaseResponseHandler(this, transactionId, listener) else null

    /**
     * A contact purchase's reply is held until the card completes: the stored reply is delivered
     * by the card's next result (the EMV-data flow of PerformCardReadCallBack) or by the timeout.
     */
    internal fun handleIntermediatePurchaseResponse(
        transactionId: String,
        response: PurchaseResponse,
        listener: SendTransactionListener,
    ): SendTransactionUseCase.IntermediatePurchaseResponseAction {
        lastContactTransactionUuid = transactionId
        lastEmvDataPurchaseResponse = response
        holdForCard(
            transactionId,
            deliver = { markForReversal ->
                if (lastEmvDataPurchaseResponse === response) lastEmvDataPurchaseResponse = null
                val lastId = response.lastTransaction?.id
                val result = if (markForReversal && lastId != null) response.withDeclinedOutcomeForReversal(lastId) else response
                confirmTransactionIfPossible(lastId, PerformanceStats.getPerformanceStats())
                runOnMainThread {
                    listener.onSendTransactionCompleted(result)
                    UIStateManager.transactionState.tryEmit(
                        if (result.status.lowercase(Locale.US) == "approved") UIStateManager.TransactionState.Success
                        else UIStateManager.TransactionState.Error(Exception("Transaction ${result.status}"))
                    )
                }
                if (markForReversal && response.status == "approved") reverseIntentSilently(transactionId)
            },
            fail = { message -> runOnMainThread(SendTransactionMessageReporter(listener, message)) },
        )
        return SendTransactionUseCase.IntermediatePurchaseResponseAction.HANDLED
    }

    internal fun buildIntermediateAuthorizeResponseHandler(
        contactless: Boolean,
        transactionId: String?,
        listener: AuthorizeListener,
    ): ((AuthorizeResponse) -> AuthorizeUseCase.IntermediateAuthorizeResponseAction)? =
        if (contactless) null else TerminalAuthorizeResponseHandler(this, transactionId, listener)

    internal fun handleIntermediateAuthorizeResponse(
        intentId: String?,
        response: AuthorizeResponse,
        listener: AuthorizeListener,
    ): AuthorizeUseCase.IntermediateAuthorizeResponseAction {
        val key = intentId ?: return AuthorizeUseCase.IntermediateAuthorizeResponseAction.FINALIZE
        val deliver = TerminalCancelWithReverseRequest(response, listener, this, intentId)
        holdForCard(key, deliver = { runOnMainThread { deliver(it) } }, fail = { message ->
            runOnMainThread(DismissReaderAuthorizeAction(this, true, listener, message))
        })
        return AuthorizeUseCase.IntermediateAuthorizeResponseAction.HANDLED
    }

    internal fun buildIntermediateRefundResponseHandler(
        callbackHandled: Boolean,
        sessionReference: String,
        operationMode: String,
        onSuccess: (RefundResponse) -> Unit,
        onFailure: (String) -> Unit,
    ): (RefundResponse) -> Boolean = TerminalRefundResponseHandler(
        this,
        sessionReference.takeUnless { callbackHandled },
        operationMode,
        onSuccess,
        onFailure,
    )

    /**
     * Holds a refund reply for the card when it was read by contact; returns true when held, so the
     * use case leaves the delivery to the card's completion.
     */
    internal fun handleIntermediateRefundResponse(
        intentId: String?,
        response: RefundResponse,
        transactionId: String?,
        onRefundResponse: (RefundResponse) -> Unit,
        onError: (String) -> Unit,
    ): Boolean {
        val key = intentId ?: return false
        if (lastReaderCoreEnvelope?.let { isContactRead(it) } != true) return false
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("holding %s reply for %s", transactionId, key)
        val deliver = SetOnCancelWithReverseRequest(response, onRefundResponse, this, key)
        holdForCard(key, deliver = { runOnMainThread { deliver(it) } }, fail = { message -> runOnMainThread { onError(message) } })
        return true
    }

    //endregion

    //region Confirmation and reversal

    /** Tells the server the reply of [transactionId] arrived and was read. */
    internal fun confirmTransactionIfPossible(transactionId: String?, performance: List<PerformanceItem>) {
        val id = transactionId ?: return
        scope.launch {
            SendConfirmationUseCase(serverSwitcher)(SendConfirmationCallback(), id, true, true, true, performance)
        }
    }

    internal fun trackIncrementSuccess(transactionId: String?) {
        confirmTransactionIfPossible(transactionId, PerformanceStats.getPerformanceStats())
    }

    /** Reverses an approved intent the card then declined; nothing is reported. */
    internal fun reverseIntentSilently(transactionId: String?) {
        val id = transactionId ?: return
        scope.launch { SilentReverseCoroutine(this@Terminal, id)(this) }
    }

    internal fun noopReverseTransactionListener(): ReverseTransactionListener = object : ReverseTransactionListener {
        override fun onReverseTransactionCompleted(transactionResponse: ReverseResponse) = Unit
        override fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure) = Unit
        override fun onWeldariaException(weldaRiaException: WeldariaException) = Unit
    }

    /** The same listener with its callbacks dropped: for requests whose outcome nobody awaits. */
    internal fun noopCallbacks(listener: SendTransactionListener): SendTransactionListener =
        if (listener is SendPurchaseWithTipListener) object : SendPurchaseWithTipListener {
            override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) = Unit
            override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) = Unit
            override fun onWeldariaException(weldaRiaException: WeldariaException) = Unit
        } else NoopSendTransactionListener()

    private val reverseTimeoutGuards = ConcurrentHashMap<String, Job>()

    /** A reversal with no reply in time is reported as stalled. */
    private fun startReverseTimeoutGuard(intentId: String, listener: ReverseTransactionListener) {
        reverseTimeoutGuards[intentId] = scope.launch {
            delay(REVERSE_TIMEOUT_MS)
            if (reverseTimeoutGuards.remove(intentId) != null) {
                runOnMainThread { ReverseFailureHandler(listener)(stalledTransactionMessage) }
            }
        }
    }

    internal fun stopReverseTimeoutGuard(transactionId: String?) {
        val id = transactionId ?: return
        reverseTimeoutGuards.remove(id)?.cancel()
        reverseTimeoutGuards.keys.toList().forEach { key -> reverseTimeoutGuards.remove(key)?.cancel() }
    }

    //endregion

    //region Stalled transactions

    /** Reports [report] on the main thread, releases the slot and shows the error on the reader UI. */
    private fun terminalizeStalled(transactionId: String?, report: () -> Unit) {
        markReaderDismissCompleted()
        runOnMainThread {
            runCatching { activeReaderCore.dismissReaderUi() }
            VoidAuthorizationAction(report, this, transactionId ?: "")()
        }
    }

    internal fun terminalizeStalledSend(transactionId: String, listener: SendTransactionListener) =
        terminalizeStalled(transactionId, SendFailureReporter(listener, this))

    internal fun terminalizeStalledAuthorize(transactionId: String?, listener: AuthorizeListener) =
        terminalizeStalled(transactionId, OpenRefundFailure(listener, this))

    internal fun terminalizeStalledRefund(transactionId: String, listener: RefundTransactionListener) =
        terminalizeStalled(transactionId, VoidAuthorizationDefaultAction(listener, this))

    internal fun terminalizeStalledOpenRefund(transactionId: String, listener: OpenRefundListener) =
        terminalizeStalled(transactionId, refundWithoutTapStalled(listener))

    internal fun terminalizeStalledPurchaseVoid(transactionId: String, listener: SendPurchaseVoidListener) =
        terminalizeStalled(transactionId, SendPurchaseVoidFailure(listener, this))

    internal fun terminalizeStalledInstallments(transactionId: String, listener: InstallmentsListener) =
        terminalizeStalled(transactionId, PurchaseWithTokenizationDefault(listener, this))

    internal fun terminalizeStalledCaptureWithTap(transactionId: String, listener: CaptureAuthorizationWithTapListener) =
        terminalizeStalled(transactionId, OpenRefundDefault(listener, this))

    internal fun terminalizeStalledVoidWithTap(transactionId: String, listener: VoidListener) =
        terminalizeStalled(transactionId, VoidFailureReporter(listener, this))

    /** An exception escaped an untagged coroutine: every in-flight transaction is ended. */
    internal fun terminalizeAnyStalledTransaction() {
        val inFlight = inFlightIntents.keys.toList()
        markReaderDismissCompleted()
        runOnMainThread {
            runCatching { activeReaderCore.dismissReaderUi() }
            refundDefaultFinish(inFlight)()
        }
    }

    //endregion

    //region Reader dismissal and stall watchdog

    internal val readerDismissLock = Any()

    /** Set while a reader UI is open and not yet dismissed; cleared by [markReaderDismissCompleted]. */
    internal var readerDismissSignal: CompletableJob? = null

    private fun readerDismissPending() {
        synchronized(readerDismissLock) { readerDismissSignal = Job() }
    }

    internal fun markReaderDismissCompleted() {
        synchronized(readerDismissLock) {
            readerDismissSignal?.complete()
            readerDismissSignal = null
        }
    }

    /** States in which the reader UI must stay open: a read, a PIN or a reply in progress. */
    internal fun isBlockingReaderDismissTransactionState(state: UIStateManager.TransactionState): Boolean =
        state is UIStateManager.TransactionState.Processing || state is UIStateManager.TransactionState.Pin

    @Volatile
    internal var stallWatchdogJob: Job? = null

    /**
     * Watches one blocking state: after [STALL_WARNING_MS] it is reported, and a reader stage that
     * is still wedged after [STALL_RECOVERY_MS] is recovered.
     */
    internal fun launchStallWatchdog(tag: String): Job = scope.launch {
        delay(STALL_WARNING_MS)
        runCatching {
            CrashReportingHelper.addBreadcrumb(category = "stall", message = "stall: $tag blocked for ${STALL_WARNING_MS}ms", level = "WARNING")
        }
        delay(STALL_RECOVERY_MS - STALL_WARNING_MS)
        val stage = synchronized(readerStageWatchdogLock) { readerStageWatchdogStage }
        if (stage != null && ReaderStageWedgeRecovery.isRecoverableStage(stage)) {
            val since = synchronized(readerStageWatchdogLock) { readerStageSince }
            ReaderStageWedgeRecovery.recover(stage, SystemClock.elapsedRealtime() - since, RecoverWedgedReaderStageHooks(this@Terminal))
        }
    }

    /**
     * A wedged reader was cancelled: the transaction in flight is ended with [message]. Returns
     * whether one was in flight.
     */
    internal fun notifyReaderTimeoutError(message: String): Boolean {
        val inFlight = inFlightIntents.keys.toList()
        if (inFlight.isEmpty()) return false
        markReaderDismissCompleted()
        runOnMainThread {
            inFlight.forEach { releasePurchase(it) }
            UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Throwable(message)))
        }
        return true
    }

    /**
     * After a terminal state, the transaction's slot must be released soon; a slot still held after
     * [RELEASE_INVARIANT_MS] is reported and released.
     */
    internal fun launchTerminalReleaseInvariantCheck(normalizedKey: String, correlationId: String) {
        scope.launch {
            delay(RELEASE_INVARIANT_MS)
            if (terminalAwaitingRelease.remove(normalizedKey) != null && inFlightIntents.containsKey(normalizedKey)) {
                runCatching {
                    CrashReportingHelper.captureMessage(
                        "stuck-watchdog: transaction slot not released",
                        "WARNING",
                        mapOf("intent_id" to correlationId),
                    )
                }
                releasePurchase(correlationId)
            }
        }
    }

    private val inFlightSubStages = ConcurrentHashMap<String, String>()

    internal fun markInFlightSubStage(stage: String) {
        currentInFlightIntentId?.let { inFlightSubStages[PurchaseSlotRegistry.normalizeKey(it)] = stage }
        setCorrelationTag("sub_stage", stage)
    }

    /** Keeps the crash-report tag of the transaction in flight in step with its stage. */
    internal fun refreshInFlightMarker() {
        val id = currentInFlightIntentId
        val stage = synchronized(readerStageWatchdogLock) { readerStageWatchdogStage }
        if (id == null) clearCorrelationTags("in_flight") else setCorrelationTag("in_flight", "$id:${stage ?: "none"}")
    }

    internal fun setCorrelationTag(key: String, value: String) {
        runCatching { CrashReportingHelper.extraTags[key] = value }
    }

    internal fun clearCorrelationTags(vararg keys: String) {
        runCatching { keys.forEach { CrashReportingHelper.extraTags.remove(it) } }
    }

    //endregion

    //region QR payments

    internal val inFlightQrCheckLock = Any()
    internal val inFlightQrCheckJobs = HashMap<String, Job>()

    /** Polls the QR payment [transactionId] shown in session [sessionId]; one poll per session. */
    internal fun startQrCheck(sessionId: String, transactionId: String, listener: QrPaymentUiListener?) {
        synchronized(inFlightQrCheckLock) {
            if (inFlightQrCheckJobs.containsKey(sessionId)) return
            QrUiStateManager.setProcessing(sessionId)
            inFlightQrCheckJobs[sessionId] = scope.launch { refund(sessionId, transactionId, listener) }
        }
    }

    internal fun cancelQrCheck(sessionId: String) {
        synchronized(inFlightQrCheckLock) { inFlightQrCheckJobs.remove(sessionId) }?.cancel()
        QrUiStateManager.closeSession(sessionId)
    }

    internal fun setQrWaitingForStatus(sessionId: String) {
        QrUiStateManager.setWaitingForStatus(sessionId)
    }

    /** The purchase of a finished QR payment, or null when the intent cannot be read. */
    internal suspend fun resolveQrPurchaseResponse(transactionId: String, statusRaw: String?): PurchaseResponse? =
        runCatching {
            val details = ResolveQrPurchaseResponseSafeApiCall(this, transactionId).invoke()
            PurchaseResponse(details.details, statusRaw ?: details.details.status ?: "")
        }.getOrNull()

    internal fun showQrVoidPaymentUi(generatedQRCode: GeneratedQRCode, transactionId: String, listener: QrVoidListener) {
        showQrPayment(generatedQRCode, transactionId, TransactionType.PURCHASE_VOID, TipQrUiCallbacks(this, listener))
    }

    internal fun showQrRefundPaymentUi(generatedQRCode: GeneratedQRCode, refundId: String, listener: QrRefundListener) {
        showQrPayment(generatedQRCode, refundId, TransactionType.REFUND, RoutingLookupDefaultQrUiCallbacks(this, listener))
    }

    private fun showQrPayment(code: GeneratedQRCode, fallbackId: String, type: TransactionType, callbacks: QrUiCallbacks) {
        runOnMainThread {
            QrPaymentUIDelegate.showQrPayment(
                activity,
                code.qrCode,
                code.intentId ?: fallbackId,
                code.amount,
                readerConfig?.currencyNumericCode ?: 0,
                networkParams.environment.toString(),
                networkParams.country.name,
                type.name,
                true,
                uiDockPosition ?: UiDockPosition.BOTTOM_CENTER,
                uiPresentationMode ?: UiPresentationMode.SHEET,
                supportSecondDisplay,
                pinPosition,
                secondDisplayDockPosition,
                callbacks,
            )
        }
    }

    //endregion

    //region Helpers

    private fun isValidAmount(amount: Long): Boolean = amount in 1..MAX_AMOUNT_MINOR_UNITS


    //endregion

    /** Open routing-execute windows by transaction id (see TransactionTimeoutWatcher). */
    internal val routingExecuteWindows = ConcurrentHashMap<String, RoutingWindow>()

    //region Start

    /**
     * Runs last, once every property above is set: the background work started here uses them.
     */
    init {
        initializationGate.begin()
        // Fails the gate when provisioning and linking do not finish in time; cancelled by
        // provisionAndLinkDevice once the flow ends.
        val timeout = scope.launch {
            delay(INITIALIZATION_TIMEOUT_MS)
            initializationGate.fail(LinkDeviceException("Terminal initialization timed out"))
        }
        scope.launch { provisionAndLinkDevice(timeout) }
        scope.launch { UIStateManager.transactionState.collect(StallWatchdogCollector(this@Terminal, Ref.ObjectRef(), Ref.LongRef(), scope)) }
    }

    //endregion

    //region Nested types

    /** What the failure of one operation runs when the operation has to be ended. */
    internal class CompletionCallbacks(
        val onComplete: (Boolean) -> Unit,
        val onFailure: (String, WeldariaException) -> Unit,
    )

    /** The reader a dismiss applies to. */
    internal class ReaderCoreHolder(val readerCore: ReaderCoreUI)

    /** The linked state of a terminal, kept per terminal session. */
    internal data class TerminalState(
        val readerCore: ReaderCoreUI,
        val provisioned: Boolean,
        val linked: Boolean,
        val terminalId: String,
    )

    /**
     * Marks a transaction coroutine: [terminalize] reports the transaction as failed when the
     * coroutine throws.
     */
    internal class TransactionTag(val uuid: String, val terminalize: () -> Unit) :
        AbstractCoroutineContextElement(Key) {
        companion object Key : CoroutineContext.Key<TransactionTag>
    }

    /** Listener of a card read that asks the server for installments. */
    internal class InstallmentsRequest(val listener: InstallmentsListener, val numberOfInstallments: Int)

    /** Listener of a card read made to look up the acquirer routing. */
    internal class RoutingRequest(val listener: RoutingLookupListener, val location: Location?)

    /** Card reads sent under their own request id: reconciliation and contactless checks. */
    internal interface CardRequestListener {
        fun onError(terminal: Terminal, uuid: String, error: WeldaRiaError)
        suspend fun onCardRead(terminal: Terminal, uuid: String, envelope: ReaderEnvelope)
    }

    internal class ReconcileRequest(val uuid: String, val listener: CardRequestListener)

    internal class ContactlessRequest(val uuid: String, val listener: CardRequestListener)

    /** A pending DCC decision, sent once the cardholder chose. */
    internal class PendingBind(val transactionId: String, val envelope: ReaderEnvelope, val listener: SendTransactionListener)

    /** Capture of an authorization that needs the card again. */
    internal class CaptureParams(
        val amount: Long,
        val uuid: String,
        val authorizationUuid: String,
        val captureAuthorizationWithTapListener: CaptureAuthorizationWithTapListener,
    )

    /** Void of an authorization that needs the card again. */
    internal class VoidParams(
        val amount: Long,
        val uuid: String,
        val authorizationUuid: String,
        val customerReferenceNumber: String?,
        val voidListener: VoidListener,
    )

    internal class StalledTransaction(
        val uuid: String,
        val captureAuthorizationWithTapListener: CaptureAuthorizationWithTapListener,
    )

    /** The time window a routing execute waits for the selection in. */
    internal class RoutingWindow {
        val resolved = AtomicBoolean(false)
    }

    //endregion

    //region Capture and void with tap, DCC

    internal suspend fun sendCaptureAuthorizationWithTapRequest(
        amount: Long,
        uuid: String,
        authorizationUuid: String,
        captureAuthorizationWithTapListener: CaptureAuthorizationWithTapListener,
        readerEnvelope: ReaderEnvelope,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("capture with tap %s (envelope %s)", uuid, readerEnvelope.card_envelope.key_id)
        provideCaptureAuthorizationWithTapUseCase()(
            CaptureAuthorization(
                amount.toDouble(), authorizationUuid, uuid, UUID.randomUUID().toString(),
                location = terminalSharedPreferences.getLocationOrDefault(),
            ),
            captureAuthorizationWithTapListener,
        )
    }

    internal suspend fun sendVoidAuthorizationWithTapRequest(
        amount: Long,
        uuid: String,
        authorizationUuid: String,
        customerReferenceNumber: String?,
        voidAuthorizationListener: VoidListener,
        readerEnvelope: ReaderEnvelope,
    ) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("void with tap %s of %s (%d, %s, envelope %s)", uuid, authorizationUuid, amount, customerReferenceNumber, readerEnvelope.card_envelope.key_id)
        provideVoidUseCase()(authorizationUuid, terminalSharedPreferences.getLocationOrDefault(), voidAuthorizationListener)
    }

    internal suspend fun handleDccPendingTransaction(pendingBind: PendingBind) {
        provideSendTransactionUseCase()(
            pendingBind.envelope, terminalSharedPreferences.getLocationOrDefault(), pendingBind.transactionId,
            listener = pendingBind.listener,
            afterPin = false,
        )
    }

    //endregion

    companion object {

        private const val INITIALIZATION_TIMEOUT_MS = 120_000L
        private const val POST_ONLINE_TIMEOUT_MS = 30_000L
        private const val REVERSE_TIMEOUT_MS = 90_000L
        private const val STALL_WARNING_MS = 45_000L
        private const val STALL_RECOVERY_MS = 90_000L
        private const val RELEASE_INVARIANT_MS = 10_000L
        private const val MAX_AMOUNT_MINOR_UNITS = 999_999_999_999L

        /** Linked state per terminal session UUID. */
        internal val terminalStates = ConcurrentHashMap<String, TerminalState>()

        /** The transactions in flight, by normalized intent id, with their operation type. */
        internal val inFlightIntents = ConcurrentHashMap<String, String>()

        @Volatile
        internal var currentInFlightIntentId: String? = null

        /** A transaction that reached a terminal state and whose slot awaits release. */
        internal class TerminalAwaitingRelease(val elapsedRealtime: Long, val approved: Boolean)

        internal val terminalAwaitingRelease = ConcurrentHashMap<String, TerminalAwaitingRelease>()

        internal val readerStageWatchdogLock = Any()

        /** The reader stage the transaction in flight is at, and since when. */
        @Volatile
        internal var readerStageWatchdogStage: String? = null

        @Volatile
        private var readerStageSince: Long = 0L

        internal fun setCurrentInFlightStage(stage: String) {
            synchronized(readerStageWatchdogLock) {
                if (readerStageWatchdogStage != stage) readerStageSince = SystemClock.elapsedRealtime()
                readerStageWatchdogStage = stage
            }
        }

        // The receiving forms PerformCardReadCallBack calls the terminal's members in.

        internal fun isCardRemovedError(terminal: Terminal, error: WeldaRiaError) = terminal.isCardRemovedError(error)
        internal fun cardRemovedTransactions(terminal: Terminal) = terminal.cardRemovedTransactions
        internal fun failPendingPostOnlineContinuationIfNeeded(terminal: Terminal, intentId: String, message: String) =
            terminal.failPendingPostOnlineContinuationIfNeeded(intentId, message)
        internal fun resolvePendingPostOnline(terminal: Terminal, transactionIntentId: String? = null, message: String? = null) =
            terminal.resolvePendingPostOnline(transactionIntentId, message)
        internal fun completePendingPostOnlineContinuationIfNeeded(terminal: Terminal, message: String?) =
            terminal.completePendingPostOnlineContinuationIfNeeded(message)
        internal fun isTransactionAmountLimitError(terminal: Terminal, message: String?) = terminal.isTransactionAmountLimitError(message)
        internal fun markReaderDismissCompleted(terminal: Terminal) = terminal.markReaderDismissCompleted()
        internal fun recoverReaderLinkInBackgroundIfNeeded(terminal: Terminal, error: WeldaRiaError, surface: String) =
            terminal.recoverReaderLinkInBackgroundIfNeeded(error, surface)
        internal fun updateCardInterface(terminal: Terminal, intentId: String, jobState: ReaderJobState) =
            terminal.updateCardInterface(intentId, jobState)
        internal fun refreshInFlightMarker(terminal: Terminal) = terminal.refreshInFlightMarker()
        internal fun markReaderSessionLive(terminal: Terminal, listener: ReadCardListener) = terminal.markReaderSessionLive(listener)
        internal fun extendPendingPostOnlineContinuationTimeout(terminal: Terminal, intentId: String) =
            terminal.extendPendingPostOnlineContinuationTimeout(intentId)
        internal fun hasPendingPostOnlineContinuation(terminal: Terminal, intentId: String) =
            terminal.hasPendingPostOnlineContinuation(intentId)
        internal fun completePendingRead(terminal: Terminal, reason: String, transactionIntentId: String? = null, markForReversal: Boolean = false) =
            terminal.completePendingRead(reason, transactionIntentId, markForReversal)
        internal fun startIntentReceiptNfcShare(terminal: Terminal, intentId: String) = terminal.startIntentReceiptNfcShare(intentId)
        internal fun isCardRemovedTransaction(terminal: Terminal, intentId: String) = terminal.isCardRemovedTransaction(intentId)
        internal fun lastEmvDataPurchaseResponse(terminal: Terminal) = terminal.lastEmvDataPurchaseResponse
        internal fun lastContactTransactionUuid(terminal: Terminal) = terminal.lastContactTransactionUuid
        internal fun markPurchaseReaderProcessed(terminal: Terminal, intentId: String) = terminal.markPurchaseReaderProcessed(intentId)
        internal fun playSingleBeep(terminal: Terminal) = terminal.playSingleBeep()
        internal fun toTerminalSdkReaderEnvelope(terminal: Terminal, envelope: io.weldaria.softpos.library.ReaderEnvelope): ReaderEnvelope {
            terminal.setReaderCoreEnvelope(envelope)
            return terminal.toTerminalSdkReaderEnvelope(envelope)
        }
        internal fun readerEnvelope(terminal: Terminal): ReaderEnvelope? =
            if (terminal::readerEnvelope.isInitialized) terminal.readerEnvelope else null
        internal fun setReaderEnvelope(terminal: Terminal, envelope: ReaderEnvelope) {
            terminal.readerEnvelope = envelope
        }
        internal fun toTerminalSdkVas(terminal: Terminal, vas: io.weldaria.softpos.kernelsdk.Vas?) = terminal.toTerminalSdkVas(vas)
        internal fun setLastContactTransactionUuid(terminal: Terminal, uuid: String?) {
            terminal.lastContactTransactionUuid = uuid
        }
        internal fun setLastEmvDataPurchaseResponse(terminal: Terminal, response: PurchaseResponse?) {
            terminal.lastEmvDataPurchaseResponse = response
        }
        internal fun clearPendingPostOnlineContinuation(terminal: Terminal, intentId: String) =
            terminal.clearPendingPostOnlineContinuation(intentId)
        internal fun isKernelDeclined(terminal: Terminal, jobState: ReaderJobState) = terminal.isKernelDeclined(jobState)
        internal fun extractIsReversalRequired(terminal: Terminal, jobState: ReaderJobState) = terminal.extractIsReversalRequired(jobState)
        internal fun confirmTransactionIfPossible(terminal: Terminal, transactionId: String?, performance: List<PerformanceItem>) =
            terminal.confirmTransactionIfPossible(transactionId, performance)
        internal fun reverseIntentSilently(terminal: Terminal, intentId: String?) = terminal.reverseIntentSilently(intentId)
        internal fun completePendingPostOnlineContinuation(terminal: Terminal, reason: String, transactionIntentId: String, markForReversal: Boolean) =
            terminal.completePendingPostOnlineContinuation(reason, transactionIntentId, markForReversal)
        internal fun launchReaderSend(terminal: Terminal, transactionIntentId: String, send: () -> Unit, suspendSend: suspend () -> Unit) =
            terminal.launchReaderSend(transactionIntentId, send, suspendSend)
        internal fun scope(terminal: Terminal) = terminal.scope
        internal fun isCardRemovedErrorMessage(terminal: Terminal, message: String?) = terminal.isCardRemovedErrorMessage(message)
        internal fun isHostActionRequiredState(terminal: Terminal, jobState: ReaderJobState) = terminal.isHostActionRequiredState(jobState)
        internal fun isCurrencyMismatchState(terminal: Terminal, jobState: ReaderJobState) = terminal.isCurrencyMismatchState(jobState)

        internal fun sendRoutingLookup(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location?,
            intentId: String,
            listener: RoutingLookupListener,
            info: io.weldaria.softpos.library.ReaderEnvelope,
        ) = terminal.sendRoutingLookup(readerResult, location, intentId, listener, info)

        internal fun sendPurchaseInstallments(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            numberOfInstallments: Int,
            listener: InstallmentsListener,
            info: io.weldaria.softpos.library.ReaderEnvelope,
        ) = terminal.sendPurchaseInstallments(readerResult, location, intentId, reference, numberOfInstallments, listener, info)

        internal suspend fun sendEmvDataPurchase(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            uuid: String,
            reference: String,
            sendListener: SendTransactionListener,
            info: ReaderJobState,
            timestampMs: Long,
            tipAmount: Long?,
            secondaryAmount: Long?,
            extraAmount: Long?,
            existingTransactionId: String?,
            vas: Vas?,
        ) = terminal.sendEmvDataPurchase(readerResult, location, uuid, reference, sendListener, info, timestampMs,
            tipAmount, secondaryAmount, extraAmount, existingTransactionId, vas)

        internal fun sendPurchaseWithTip(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            listener: SendTransactionListener,
            info: io.weldaria.softpos.library.ReaderEnvelope,
            timestampMs: Long,
            finalAmount: Long,
            secondaryAmount: Long?,
            extraAmount: Long?,
            adviceId: String?,
            adviceFinalStatus: Boolean,
            vas: Vas?,
            isTip: Boolean,
        ) = terminal.sendPurchaseWithTip(readerResult, location, intentId, reference, listener, info, timestampMs,
            finalAmount, secondaryAmount, extraAmount, adviceId, adviceFinalStatus, vas, isTip)

        internal fun sendPurchase(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            transactionIntentId: String,
            reference: String,
            secondaryAmount: Long?,
            extraAmount: Long?,
            sendListener: SendTransactionListener,
            info: io.weldaria.softpos.library.ReaderEnvelope,
            vas: Vas?,
            manualTransactionConfirmation: Boolean,
        ) = terminal.sendPurchase(readerResult, location, transactionIntentId, reference, secondaryAmount, extraAmount,
            sendListener, info, vas, manualTransactionConfirmation)

        internal fun sendRefundOpen(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            listener: OpenRefundListener,
        ) = terminal.sendRefundOpen(readerResult, location, intentId, reference, listener)

        internal fun sendRefund(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            originalTransactionId: String,
            reference: String,
            listener: RefundTransactionListener,
        ) = terminal.sendRefund(readerResult, location, intentId, originalTransactionId, reference, listener)

        internal fun sendPurchaseVoid(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            listener: SendPurchaseVoidListener,
        ) = terminal.sendPurchaseVoid(readerResult, location, intentId, reference, listener)

        internal fun refundVoid(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            listener: RefundVoidListener,
        ) = terminal.refundVoid(readerResult, location, intentId, reference, listener)

        internal fun sendAuthorize(
            terminal: Terminal,
            readerResult: ReaderEnvelope,
            location: Location,
            intentId: String,
            reference: String,
            secondaryAmount: Long?,
            extraAmount: Long?,
            listener: AuthorizeListener,
        ) = terminal.sendAuthorize(readerResult, location, intentId, reference, secondaryAmount, extraAmount, listener)

        internal fun abortHostAction(
            terminal: Terminal,
            jobResponse: String,
            readCardListener: ReadCardListener,
            purchaseListener: SendTransactionListener?,
            refundListener: RefundTransactionListener?,
            openRefundListener: OpenRefundListener?,
            authorizeListener: AuthorizeListener?,
        ) = terminal.abortHostAction(jobResponse, readCardListener, purchaseListener, refundListener, openRefundListener, authorizeListener)

        internal fun handleHostActionRequired(
            terminal: Terminal,
            jobState: ReaderJobState,
            transactionType: TransactionType,
            intentId: String,
            reference: String,
            readCardListener: ReadCardListener,
            purchaseListener: SendTransactionListener?,
            refundListener: RefundTransactionListener?,
            openRefundListener: OpenRefundListener?,
            authorizeListener: AuthorizeListener?,
            refundReference: String?,
            timestamp: Long,
            tipAmount: Long?,
            secondaryAmount: Long?,
            extraAmount: Long?,
            routingRequest: RoutingRequest?,
            tipEnabled: Boolean,
            purchaseVoidListener: SendPurchaseVoidListener?,
            refundVoidListener: RefundVoidListener?,
            installmentsRequest: InstallmentsRequest?,
            reconcileRequest: ReconcileRequest?,
            contactlessRequest: ContactlessRequest?,
        ) = terminal.handleHostActionRequired(jobState, transactionType, intentId, reference, readCardListener,
            purchaseListener, refundListener, openRefundListener, authorizeListener)

        internal fun handleCurrencyMismatchState(
            terminal: Terminal,
            jobState: ReaderJobState,
            transactionType: TransactionType,
            intentId: String,
            reference: String,
            readCardListener: ReadCardListener,
            purchaseListener: SendTransactionListener?,
            refundListener: RefundTransactionListener?,
            openRefundListener: OpenRefundListener?,
            refundVoidListener: RefundVoidListener?,
            authorizeListener: AuthorizeListener?,
            timestamp: Long,
            tipAmount: Long?,
            secondaryAmount: Long?,
            extraAmount: Long?,
            refundReference: String?,
            routingRequest: RoutingRequest?,
            installmentsRequest: InstallmentsRequest?,
        ) = terminal.handleCurrencyMismatchState(jobState, intentId, readCardListener, purchaseListener, refundListener,
            openRefundListener, authorizeListener)
    }
}

private fun Request.withBearer(token: String): Request =
    newBuilder().header("Authorization", "Bearer $token").build()
