/*
 * Hosts the payment screen and prepares the app before any sale can run. Startup is a chain:
 * onCreate registers the gateService callbacks and then asks for location permission. Every branch
 * of that request goes on to the notification permission step, and every branch of that step ends
 * in proceedWithInitialization. That method watches the network, starts the foreground
 * gateService, builds the terminal SDK unless developer mode is on, and sets the Compose content.
 * gateService callbacks and onResume write the activity's snapshot-state fields, which SyncScreen
 * reads. The terminal, SDK and user session live in TerminalManager, SDKManager and
 * UserSessionManager, shared with the service.
 */
package com.obvoria.kwicknfc

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.obvoria.kwicknfc.ui.theme.KwickNFCTheme
import io.weldaria.terminalsdk.SdkEnvironment
import io.weldaria.terminalsdk.TerminalConnection
import io.weldaria.terminalsdk.TerminalSDK
import io.weldaria.terminalsdk.User
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.listeners.ConnectTerminalListener
import io.weldaria.terminalsdk.listeners.GetTerminalsListener
import io.weldaria.terminalsdk.listeners.failures.ConnectTerminalFailure
import io.weldaria.terminalsdk.listeners.failures.GetTerminalsFailure
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The properties declared with mutableStateOf are Compose snapshot state, so a write from a
 * callback recomposes SyncScreen. The plain vars are bookkeeping that the UI never observes.
 */
class MainActivity : ComponentActivity() {

    /**
     * Stays null until proceedWithInitialization builds the SDK, and stays null if developer mode
     * is on or the build throws. reconnectTerminalIfNeeded and connectTerminalOnStartup return
     * early while it is null.
     */
    var weldaria: TerminalSDK? = null
    /**
     * Assigned in onCreate before the permission chain starts. proceedWithInitialization and the
     * composition read it, so neither may run before onCreate.
     */
    private lateinit var networkConnectivityManager: NetworkConnectivityManager
    /**
     * Snapshot taken in onCreate and replaced in onResume only when availability flips.
     * proceedWithInitialization dereferences it with !!, so it relies on onCreate having set it
     * first.
     */
    private var nfcStatus: NFCManager.NFCStatus? = null
    /**
     * Set to true at each end of the permission chain, just before proceedWithInitialization. It
     * gates the network toasts and the background-setup prompt in onResume.
     */
    private var permissionsInitialized = false

    // Callback for updating NFC status in UI
    private var updateNFCStatus: ((NFCManager.NFCStatus) -> Unit)? = null

    // Payment amount from service
    private var pendingPaymentAmount by mutableStateOf<String?>(null)

    // Transaction processing state for UI feedback (visible to Compose)
    private var isProcessingTransaction by mutableStateOf(false)
    /**
     * An empty string means no transaction is running. Otherwise it holds the type passed to the
     * start callback, or a label such as "Refund" from checkPendingTransactions.
     */
    private var processingTransactionType by mutableStateOf("")
    /**
     * Shown while showTransactionResult is true. Both are cleared together by resultResetJob.
     */
    private var transactionResult by mutableStateOf<String?>(null)
    private var showTransactionResult by mutableStateOf(false)
    /**
     * The pending one-second clear of the result banner. It is cancelled when a newer result or a
     * new transaction arrives, so an old timer cannot hide newer state.
     */
    private var resultResetJob: Job? = null

    // Tip and signature prompts shown while a transaction runs.
    // Driven by gateService's TipRequest / SignatureRequest callbacks below.
    private var showTipOverlay by mutableStateOf(false)
    /**
     * Base amount in cents from the tip request callback. It is only meaningful while
     * showTipOverlay is true.
     */
    private var tipBaseCents by mutableStateOf(0L)
    /**
     * Raised by the signature request callback. The start and abort callbacks lower it together
     * with the tip overlay.
     */
    private var showSignatureOverlay by mutableStateOf(false)

    // Background setup prompt (battery exemption + overlay permission).
    private var backgroundSetupPrompted = false

    companion object {
        /**
         * Shared log tag for every Log call in this activity.
         */
        const val TAG = "xxx"
        /**
         * Id of the channel registered in createNotificationChannel, which runs before
         * startForegroundService launches gateService.
         */
        const val CHANNEL_ID = "GateServiceChannel"
        /**
         * Boolean extra read by onNewIntent to trigger a reconnect, and by isServiceLaunch to
         * suppress the background-setup prompt.
         */
        const val EXTRA_RECONNECT_TERMINAL = "RECONNECT_TERMINAL"
        const val WELDARIA_SDK_VERSION = "0.0.111"
    }

    // Permission launcher for location
    private val requestLocationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Grant and denial both fall through to the notification step below, so a denial only
            // logs a warning and startup still finishes.
            Log.d(TAG, "Location permission granted")
        } else {
            Log.w(TAG, "Location permission denied - WeldaRia SDK may not work properly")
        }
        // After location permission, request notification permission
        requestNotificationPermissionIfNeeded()
    }

    // Permission launcher for notifications (Android 13+)
    private val requestNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // This callback ends the permission chain whatever the user chose.
            Log.d(TAG, "Notification permission granted")
        } else {
            Log.w(TAG, "Notification permission denied")
        }
        // Continue with app initialization after permissions
        permissionsInitialized = true
        // This is one of the exits of the chain that run the rest of startup.
        proceedWithInitialization()
    }

    /**
     * Registers the channel before the foreground service starts. NotificationChannel needs API 26
     * or higher, and proceedWithInitialization is the only shown caller.
     */
    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Gate Service Channel",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // getSystemService can return null here, so channel creation is skipped rather than
        // crashing.
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(serviceChannel)
    }

    /**
     * Non-cancelable dialog, so the user must pick one of the two buttons. "Continue Anyway" leads
     * to the limited UI and "Exit App" finishes the activity.
     */
    private fun showVersionWarningDialog(currentVersion: String) {
        AlertDialog.Builder(this)
            .setTitle("Unsupported Android Version")
            .setMessage(
                "This app requires Android 10 (API 29) or higher to function properly.\n\n" +
                "Current version: $currentVersion\n\n" +
                "Some features may not work correctly. Please consider updating your Android system."
            )
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Continue Anyway") { dialog, _ ->
                dialog.dismiss()
                // Continue with limited functionality
                initializeAppWithLimitedFeatures()
            }
            .setNegativeButton("Exit App") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Builds the UI with fixed idle values. No SDK, service, network status or NFC status is
     * involved, and no gateService callback can change what is shown.
     */
    private fun initializeAppWithLimitedFeatures() {
        // Enable basic UI functionality only
        Toast.makeText(this, "Running with limited functionality due to Android version", Toast.LENGTH_LONG).show()

        // Set up minimal UI without advanced features
        enableEdgeToEdge()
        // Passes constants instead of the activity's state fields, so transaction events never
        // reach this screen.
        setContent {
            KwickNFCTheme {
                SyncScreen(
                    paymentAmount = null,
                    isProcessingTransaction = false,
                    processingTransactionType = "",
                    transactionResult = null,
                    showTransactionResult = false,
                    showTipOverlay = false,
                    tipBaseCents = 0L,
                    showSignatureOverlay = false
                )
            }
        }
    }



    /**
     * First step of the permission chain. If the permission is already granted it moves straight
     * on. If a rationale is due, a dialog appears whose buttons either request the permission or
     * move on. Otherwise the system prompt is launched and its callback moves on. Every branch
     * reaches requestNotificationPermissionIfNeeded.
     */
    private fun requestLocationPermissionIfNeeded() {
        val requiredPermission = Manifest.permission.ACCESS_FINE_LOCATION

        when {
            ContextCompat.checkSelfPermission(
                this, requiredPermission
            ) == PackageManager.PERMISSION_GRANTED -> {
                Log.d(TAG, "Location permission already granted")
                // Request notification permission next
                requestNotificationPermissionIfNeeded()
            }
            // True after an earlier denial, when the system wants an explanation shown before
            // asking again.
            shouldShowRequestPermissionRationale(requiredPermission) -> {
                // Explain why we need this permission
                AlertDialog.Builder(this)
                    .setTitle("Location Permission Required")
                    .setMessage(
                        "This payment app requires location permission for:\n\n" +
                        "• NFC terminal detection\n" +
                        "• Bluetooth terminal connection\n" +
                        "• Payment processing\n\n" +
                        "This is required by the payment SDK for secure terminal communication."
                    )
                    .setPositiveButton("Grant Permission") { _, _ ->
                        requestLocationPermissionLauncher.launch(requiredPermission)
                    }
                    .setNegativeButton("Not Now") { dialog, _ ->
                        dialog.dismiss()
                        // Continue to notification permission anyway
                        requestNotificationPermissionIfNeeded()
                    }
                    .setCancelable(false)
                    .show()
            }
            else -> {
                // First time requesting permission
                Log.d(TAG, "Requesting location permission for the first time")
                // The result arrives in requestLocationPermissionLauncher, which continues the
                // chain.
                requestLocationPermissionLauncher.launch(requiredPermission)
            }
        }
    }

    /**
     * Second step of the chain. Every branch ends in proceedWithInitialization, either directly or
     * through requestNotificationPermissionLauncher. Below API 33, POST_NOTIFICATIONS is not a
     * runtime permission, so startup continues at once.
     */
    private fun requestNotificationPermissionIfNeeded() {
        // Only request on Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val requiredPermission = Manifest.permission.POST_NOTIFICATIONS

            when {
                ContextCompat.checkSelfPermission(
                    this, requiredPermission
                ) == PackageManager.PERMISSION_GRANTED -> {
                    Log.d(TAG, "Notification permission already granted")
                    permissionsInitialized = true
                    // Already granted, so startup continues without any prompt.
                    proceedWithInitialization()
                }
                shouldShowRequestPermissionRationale(requiredPermission) -> {
                    AlertDialog.Builder(this)
                        .setTitle("Notification Permission Required")
                        .setMessage(
                            "This app needs notification permission to:\n\n" +
                            "• Alert you about payment requests\n" +
                            "• Show payment status updates\n" +
                            "• Enable automatic app switching for payments\n\n" +
                            "Without notifications, you may miss important payment alerts."
                        )
                        .setPositiveButton("Grant Permission") { _, _ ->
                            requestNotificationPermissionLauncher.launch(requiredPermission)
                        }
                        .setNegativeButton("Not Now") { dialog, _ ->
                            dialog.dismiss()
                            // Continue without notification permission
                            permissionsInitialized = true
                            // "Not Now" still finishes startup; only notifications are lost.
                            proceedWithInitialization()
                        }
                        .setCancelable(false)
                        .show()
                }
                else -> {
                    Log.d(TAG, "Requesting notification permission for the first time")
                    // The launcher callback sets permissionsInitialized and continues startup.
                    requestNotificationPermissionLauncher.launch(requiredPermission)
                }
            }
        } else {
            // For Android 12 and below, just proceed
            permissionsInitialized = true
            proceedWithInitialization()
        }
    }



    /**
     * The five gateService callbacks are registered before anything else, so service events that
     * arrive during the permission prompts already update state. setContent is not called here;
     * the UI first appears when proceedWithInitialization runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up status callback for gateService to communicate transaction results and state
        gateService.setTransactionStatusCallback(object : gateService.Companion.TransactionStatusCallback {
            // The service may call this from any thread. runOnUiThread moves the state writes and
            // the coroutine launch onto the main thread.
            override fun onTransactionResult(result: String, isSuccess: Boolean) {
                runOnUiThread {
                    // Clear processing state
                    isProcessingTransaction = false
                    processingTransactionType = ""

                    // Show result
                    transactionResult = result
                    showTransactionResult = true

                    // Logs the state right after the writes, which helps confirm the result banner
                    // is up.
                    Log.d(TAG, "gateService transaction result: isProcessing=$isProcessingTransaction, showResult=$showTransactionResult, result=$result")

                    // Clear result after 1 second
                    resultResetJob?.cancel()
                    // Example: a result at t=0 stays visible until about t=1000 ms. If a second
                    // result arrives at t=600, this job is cancelled, and the replacement clears
                    // the banner at about t=1600.
                    resultResetJob = lifecycleScope.launch {
                        delay(1000)
                        showTransactionResult = false
                        transactionResult = null
                        // Also clear processing state to prevent stuck states
                        isProcessingTransaction = false
                        processingTransactionType = ""
                        Log.d(TAG, "gateService transaction cleared: isProcessing=$isProcessingTransaction, showResult=$showTransactionResult")
                    }
                }
            }
        })

        // Cancels any pending clear first, so a timer from the previous result cannot hide the
        // spinner of the new transaction.
        gateService.setTransactionStartCallback { transactionType ->
            runOnUiThread {
                resultResetJob?.cancel()
                showTransactionResult = false
                transactionResult = null
                isProcessingTransaction = true
                processingTransactionType = transactionType
                // A fresh transaction is starting: drop any leftover prompts.
                showTipOverlay = false
                showSignatureOverlay = false
                Log.d(TAG, "Transaction started: $transactionType")
            }
        }

        // Resets the spinner and both prompts but leaves transactionResult as it is, so no result
        // banner follows an abort.
        gateService.setTransactionAbortCallback {
            runOnUiThread {
                isProcessingTransaction = false
                processingTransactionType = ""
                showTipOverlay = false
                showSignatureOverlay = false
                Log.d(TAG, "Transaction aborted - resetting UI to ready state")
            }
        }

        // Tip prompt requested by gateService for the given base amount.
        gateService.setTipRequestCallback { baseCents ->
            runOnUiThread {
                // Both writes happen in the same main-thread block, so the overlay appears with
                // the base amount already set.
                tipBaseCents = baseCents
                showTipOverlay = true
                Log.d(TAG, "Tip requested for base $baseCents cents")
            }
        }

        // Signature prompt requested by gateService.
        gateService.setSignatureRequestCallback {
            runOnUiThread {
                // Only raises the flag; the start and abort callbacks are what lower it.
                showSignatureOverlay = true
                Log.d(TAG, "Signature requested")
            }
        }

        // Initialize NFC status BEFORE permissions (this doesn't require permissions)
        nfcStatus = NFCManager.getNFCStatus(this)
        // Logs details of the NFC state for diagnostics; nfcStatus above is the value the app acts
        // on.
        NFCManager.logNFCStatus(this)

        // Initialize network connectivity manager
        networkConnectivityManager = NetworkConnectivityManager(this)

        // Start permission flow - this will trigger location permission if needed
        requestLocationPermissionIfNeeded()
    }

    /**
     * Runs the rest of startup in this order: network observer, notification channel, foreground
     * service, developer-mode check, SDK build and optional terminal connect, Compose content,
     * then any payment intent. The content is set whatever happened to the SDK, so the screen
     * always appears.
     */
    private fun proceedWithInitialization() {
        Log.d(TAG, "Proceeding with app initialization after permissions")

        // Start observing network connectivity changes
        lifecycleScope.launch {
            // Null on the first emission, so neither branch below matches and the initial status
            // never shows a toast.
            var previousStatus: NetworkStatus? = null

            // The collector runs in lifecycleScope, so it stops when the activity is destroyed.
            networkConnectivityManager.observeNetworkStatus().collect { status ->
                // Only show toasts if permissions are initialized and we have a meaningful state change
                if (permissionsInitialized) {
                    when {
                        // Network went from connected to disconnected
                        previousStatus?.isConnected == true && !status.isConnected -> {
                            Toast.makeText(this@MainActivity, "Network connection lost", Toast.LENGTH_SHORT).show()
                        }
                        // Network went from disconnected to connected
                        previousStatus?.isConnected == false && status.isConnected -> {
                            Toast.makeText(this@MainActivity, "Network connection restored", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Updated on every emission, including those that showed no toast, so the next
                // comparison uses the latest status.
                previousStatus = status
            }
        }

        // Create notification channel
        createNotificationChannel()

        // Start the foreground service
        startForegroundService(Intent(this, gateService::class.java))
        // The service is started before the SDK exists. Anything it needs from the SDK comes later
        // through SDKManager.
        Log.d(TAG, "Using startForegroundService for GateService.")

        // Check for developer mode FIRST
        val developerMode = Settings.Secure.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
        // When developer mode is on, the SDK is never built. weldaria stays null, so every
        // reconnect attempt later returns early.
        if (developerMode) {
            Log.e(TAG, "Developer mode is enabled - WeldaRia SDK will not initialize")
            // Records the block in the event log, next to the SDK_INIT and SDK_INIT_FAIL entries
            // below.
            EventLog.log("SDK_BLOCKED", "developer mode is on")
            Toast.makeText(this, "Please disable Developer Mode in Settings to use this payment app. The payment SDK requires developer mode to be OFF for security.", Toast.LENGTH_LONG).show()

            // Show user-friendly dialog
            AlertDialog.Builder(this)
                .setTitle("Developer Mode Detected")
                .setMessage("This payment terminal app requires Developer Mode to be disabled for security compliance.\n\nTo fix this:\n1. Go to Settings → System → Developer options\n2. Turn OFF Developer options\n3. Restart this app\n\nNote: You may need to reboot your device after disabling developer mode.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
        } else {
            // Safe to initialize SDK
            try {
                // The SDK is built with this activity and the production environment.
                weldaria = TerminalSDK.Builder().activity(this)
                    .environment(SdkEnvironment.PRODUCTION)
                    .googleCloudProjectNumber(0L)
                    .huaweiSafetyDetectApiKey("YOUR_HUAWEI_SAFETY_DETECT_API_KEY")
                    .country(Country.USA).build()

                // Save SDK instance for background service access
                SDKManager.setSDK(weldaria!!)
                Log.d(TAG, "SDK initialized and saved to SDKManager")
                EventLog.log("SDK_INIT", "ok")

                // A missing user UUID means no one is logged in, so no connection is tried.
                val userUUID = UserSessionManager.getUserUUID(this)
                // Only try to connect terminal if user is logged in AND NFC is available
                if (userUUID != null && nfcStatus!!.isAvailable) {
                    Log.d(TAG, "User already logged in, attempting to connect terminal on startup")
                    connectTerminalOnStartup(userUUID)
                }

                Log.d(TAG, "onCreate: production version")
            } catch (e: Throwable) {
                Log.e(TAG, "onCreate: error initializing TerminalSDK: $e")
                EventLog.log("SDK_INIT_FAIL", EventLog.safe(e))

                // Handle dev mode error specifically (check both the message and the string form)
                val isDevModeError = e.message?.contains("DevModeEnabled", ignoreCase = true) == true ||
                                   e.toString().contains("DevModeEnabled", ignoreCase = true)

                            if (isDevModeError) {
                Toast.makeText(this, "SDK initialization failed: Developer mode must be disabled", Toast.LENGTH_LONG).show()

                AlertDialog.Builder(this)
                    .setTitle("Payment SDK Error")
                    .setMessage("The payment SDK detected developer mode is enabled.\n\nPlease disable Developer Mode in system settings and restart the app.")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            } else {
                // Any other failure shows its message and startup goes on without an SDK.
                Toast.makeText(this, "SDK initialization failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
        }

        enableEdgeToEdge()
        // Collects the network flow here too, starting from the current status so the first frame
        // does not wait for an emission.
        setContent {
            // Network connectivity state
            val networkStatus by networkConnectivityManager.observeNetworkStatus().collectAsState(
                initial = networkConnectivityManager.getCurrentNetworkStatus()
            )

            // NFC status state that we can control
            var currentNFCStatus by remember { mutableStateOf(nfcStatus) }

            // Runs once when the content first composes. It publishes a setter so onResume can
            // push NFC changes into currentNFCStatus. Until it runs, updateNFCStatus is null and
            // onResume's safe call does nothing.
            LaunchedEffect(Unit) {
                // Set up callbacks for NFC status changes
                updateNFCStatus = { newStatus ->
                    currentNFCStatus = newStatus
                }
            }

            KwickNFCTheme {
                // Reads the activity's snapshot fields directly, so every callback write above
                // recomposes this screen.
                SyncScreen(
                    paymentAmount = pendingPaymentAmount,
                    isProcessingTransaction = isProcessingTransaction,
                    processingTransactionType = processingTransactionType,
                    transactionResult = transactionResult,
                    showTransactionResult = showTransactionResult,
                    showTipOverlay = showTipOverlay,
                    tipBaseCents = tipBaseCents,
                    showSignatureOverlay = showSignatureOverlay,
                    networkStatus = networkStatus,
                    nfcStatus = currentNFCStatus
                )
            }
        }

        // Handle any payment intent that may have brought us to the foreground
        handlePaymentIntent(intent)
    }

    /**
     * Passes null to each of the five setters registered in onCreate, so the service stops calling
     * back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear callbacks to prevent memory leaks
        gateService.setTransactionStatusCallback(null)
        gateService.setTransactionStartCallback(null)
        gateService.setTransactionAbortCallback(null)
        gateService.setTipRequestCallback(null)
        gateService.setSignatureRequestCallback(null)
        // Note: Do NOT clear SDKManager here - it's used by background service
    }

    /**
     * Called when app is brought to foreground with a new intent
     * Handle terminal reconnection requests from gateService here,
     * or start an activity with a flag EXTRA_RECONNECT_TERMINAL set to true.
     */
    override fun onNewIntent(intent: Intent) {
        // Runs before onResume when an existing instance is reused. setIntent below matters
        // because onResume passes the current intent to isServiceLaunch.
        super.onNewIntent(intent)
        intent?.let {
            // Update the activity's intent to the new one
            setIntent(it)
            // Reconnects before handling the payment, so a terminal may be on its way when the
            // request is shown.
            if (it.getBooleanExtra(EXTRA_RECONNECT_TERMINAL, false)) {
                reconnectTerminalIfNeeded("gateService request")
            }
            // Handle payment requests from terminal service
            handlePaymentIntent(it)
        }
    }

    /**
     * Handle payment intent from service when app is brought to foreground
     */
    private fun handlePaymentIntent(intent: Intent) {
        // Checked in this order, so PAYMENT_REQUESTED wins if both flags are set. Intents with
        // neither flag are ignored.
        when {
            intent.getBooleanExtra("PAYMENT_REQUESTED", false) -> {
                // A missing amount defaults to 0, and any amount of zero or less is ignored by the
                // check below.
                val amount = intent.getFloatExtra("PAYMENT_AMOUNT", 0.0f)
                val autoSwitched = intent.getBooleanExtra("AUTO_SWITCHED", false)
                if (amount > 0) {
                    // Two decimals, so 12.5f becomes "12.50" and shows as the pending amount on
                    // the screen.
                    pendingPaymentAmount = String.format("%.2f", amount)
                    val message = if (autoSwitched) {
                        "Payment request: $${String.format("%.2f", amount)} - Auto-switched for payment. Will return to previous app after completion."
                    } else {
                        "Payment request received for $${String.format("%.2f", amount)}. Amount auto-filled - please complete payment."
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    Log.d(TAG, "Payment request received from service for amount: $amount, auto-switched: $autoSwitched")
                }
            }
            intent.getBooleanExtra("TRANSACTION_REQUESTED", false) -> {
                val transactionType = intent.getStringExtra("TRANSACTION_TYPE")
                val transactionData = intent.getStringExtra("TRANSACTION_DATA")
                val autoSwitched = intent.getBooleanExtra("AUTO_SWITCHED", false)
                // Maps codes to labels: "02" is Refund, "06" is Tip Adjust, "16" to "19" are
                // Void/Cancel, and any other code or null falls back to "Transaction".
                // checkPendingTransactions uses the same table.
                val typeDescription = when (transactionType) {
                    "02" -> "Refund"
                    "06" -> "Tip Adjust"
                    "16", "17", "18", "19" -> "Void/Cancel"
                    else -> "Transaction"
                }
                // Only the first eight characters of the transaction data are shown in the toast;
                // the log line below has the full value.
                val message = if (autoSwitched) {
                    "$typeDescription request for transaction ${transactionData?.take(8)}... - Auto-switched. Will return to previous app after completion."
                } else {
                    "$typeDescription request received for transaction ${transactionData?.take(8)}... - Please complete the transaction."
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                Log.d(TAG, "$typeDescription request received from service for transaction: $transactionData, auto-switched: $autoSwitched")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with APP_FOREGROUND in onResume to trace when the app leaves and returns.
        EventLog.log("APP_BACKGROUND")
    }

    override fun onResume() {
        super.onResume()
        // Records whether a terminal and an SDK exist at each resume.
        EventLog.log("APP_FOREGROUND", "terminal=${TerminalManager.getTerminal() != null} sdk=${SDKManager.hasSDK()}")
        // Reconnect a lost terminal whenever the app comes to the foreground.
        reconnectTerminalIfNeeded("resume")
        // Ask for the battery/overlay settings up front.
        // Skipped for service launches and mid-sale.
        if (permissionsInitialized && !isProcessingTransaction && !isServiceLaunch(intent)) {
            // Skipped while permissions are still pending, during a sale, or when gateService
            // launched the activity, so the dialog never covers a payment.
            promptBackgroundSetupIfNeeded()
        }
        // Check for any pending transactions that need to be processed
        checkPendingTransactions()
        // Check if NFC status has changed while app was in background
        val newNFCStatus = NFCManager.getNFCStatus(this)
        val currentStatus = nfcStatus
        // Returns early when availability is unchanged. Any logic placed below this line runs only
        // when the NFC state flips.
        if (currentStatus != null && newNFCStatus.isAvailable == currentStatus.isAvailable) return
        Log.d(TAG, "NFC status changed on resume - was: ${currentStatus?.isAvailable}, now: ${newNFCStatus.isAvailable}")
        // Stored before the UI update, so a later reconnect check sees the new availability.
        nfcStatus = newNFCStatus
        // Trigger UI update through callback
        updateNFCStatus?.invoke(newNFCStatus)
        // Show toast to inform user if NFC became available
        if (newNFCStatus.isAvailable && currentStatus != null && !currentStatus.isAvailable) {
            // Shown only when NFC goes from unavailable to available; losing NFC only updates the
            // screen.
            Toast.makeText(this, "NFC is now enabled! App functionality restored.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Check if there are any pending transactions that need to be processed
     */
    private fun checkPendingTransactions() {
        // Puts up the processing UI for a transaction the service holds. It does not start the
        // transaction; clearing the UI is left to the service's result or abort callbacks.
        if (gateService.hasPendingTransaction()) {
            val pendingData = gateService.getPendingTransactionData()
            pendingData?.let { data ->
                val typeDescription = when (data.transType) {
                    "02" -> "Refund"
                    "06" -> "Tip Adjust"
                    "16", "17", "18", "19" -> "Void/Cancel"
                    else -> "Transaction"
                }
                // Uses the same type-code table as handlePaymentIntent.
                Log.d(TAG, "Found pending $typeDescription transaction on resume - will be processed automatically")

                // Update UI to show we have a pending transaction
                isProcessingTransaction = true
                processingTransactionType = typeDescription
                showTransactionResult = false

                // Show a subtle toast to inform user
                val transactionId = data.originalTransactionId
                // Shows the first eight characters of the original transaction id.
                Toast.makeText(this, "Processing $typeDescription for transaction ${transactionId?.take(8)}...", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reconnects the terminal when none is saved, if the SDK is initialized,
     * NFC is available and a user is logged in.
     */
    private fun reconnectTerminalIfNeeded(reason: String) {
        // Checked in this order: a saved terminal, the SDK, NFC, then a logged-in user. Any unmet
        // condition stops the reconnect, and the reason string only appears in the logs.
        if (TerminalManager.getTerminal() != null) return
        if (weldaria == null) {
            Log.d(TAG, "Reconnect ($reason) skipped: SDK not initialized yet")
            return
        }
        if (nfcStatus?.isAvailable != true) {
            Log.d(TAG, "Reconnect ($reason) skipped: NFC not available")
            return
        }
        // Returns without logging when no user is logged in.
        val userUUID = UserSessionManager.getUserUUID(this) ?: return
        Log.w(TAG, "Terminal missing ($reason) - reconnecting")
        EventLog.log("TERMINAL_RECONNECT", reason)
        connectTerminalOnStartup(userUUID)
    }

    /** Was this launch triggered by gateService? */
    private fun isServiceLaunch(intent: Intent?): Boolean {
        // True for any of the three extras gateService sets. A null intent counts as a normal
        // launch.
        intent ?: return false
        return intent.getBooleanExtra(EXTRA_RECONNECT_TERMINAL, false) ||
            intent.getBooleanExtra("PAYMENT_REQUESTED", false) ||
            intent.getBooleanExtra("TRANSACTION_REQUESTED", false)
    }

    /**
     * Ask once to exempt the app from battery optimization and to allow
     * display over other apps.
     */
    private fun promptBackgroundSetupIfNeeded() {
        // Once true, the dialog is not shown again by this instance. "Later" leaves it true; "Fix
        // now" resets it in openBackgroundSetting, so the next resume can ask again.
        if (backgroundSetupPrompted) return
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        val batteryExempt = pm.isIgnoringBatteryOptimizations(packageName)
        val overlayGranted = Settings.canDrawOverlays(this)
        Log.d(TAG, "Background setup: batteryExempt=$batteryExempt, overlay=$overlayGranted")
        // Nothing to ask when both settings are already granted, and the flag stays false.
        if (batteryExempt && overlayGranted) return
        backgroundSetupPrompted = true

        // Lists only what is missing. Example: battery exempt but overlay not granted gives just
        // the overlay line.
        val items = buildList {
            if (!batteryExempt) add("• Battery: allow KwickNFC to run without battery restrictions")
            if (!overlayGranted) add("• Display over other apps: allow KwickNFC to open for payments")
        }.joinToString("\n")

        // This dialog is cancelable, and dismissing it counts the same as "Later".
        AlertDialog.Builder(this)
            .setTitle("Keep KwickNFC ready for payments")
            .setMessage(
                "Without these settings the tablet may stop answering tap-to-pay " +
                    "requests after sitting idle:\n\n$items"
            )
            .setPositiveButton("Fix now") { dialog, _ ->
                dialog.dismiss()
                // Passes the battery result so the right settings screen opens.
                openBackgroundSetting(batteryExempt)
            }
            .setNegativeButton("Later") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Opens the battery request while the app is not exempt, and the overlay screen only once it
     * is. Fixing both takes two rounds: "Fix now", return, resume, prompt again, "Fix now". If a
     * screen cannot open, it falls back to the app details page, then to a toast.
     */
    private fun openBackgroundSetting(batteryExempt: Boolean) {
        val packageUri = Uri.parse("package:$packageName")
        val intent = if (!batteryExempt) {
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri)
        } else {
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Could not open background setting: ${e.message}")
            // Falls back to the app details page, which covers both settings.
            try {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
            } catch (e2: Exception) {
                Toast.makeText(
                    this,
                    "Open Settings > Apps > KwickNFC to change battery and overlay settings",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Allow the prompt to appear again later if the permission isn't granted yet.
        backgroundSetupPrompted = false
    }

    /**
     * Guards against overlapping connects. Success, every failure and the catch all reset it.
     */
    @Volatile
    private var isConnectingTerminal = false

    /**
     * Connect terminal automatically on app startup if user is already logged in
     */
    fun connectTerminalOnStartup(userUUID: String) {
        // Logs only the first eight characters of the UUID.
        Log.d(TAG, "Connecting terminal on startup for user: ${userUUID.substring(0, 8)}...")

        // Check if terminal is already connected and saved
        if (TerminalManager.getTerminal() != null) {
            Log.d(TAG, "Terminal already connected and saved, skipping startup connection")
            return
        }

        // Check if already connecting to prevent multiple simultaneous connections
        if (isConnectingTerminal) {
            Log.d(TAG, "Terminal connection already in progress, skipping")
            return
        }

        // Copies the property into a local, so a later change to weldaria cannot affect this
        // attempt.
        val sdk = weldaria
        if (sdk == null) {
            Log.e(TAG, "Startup - WeldaRia SDK not initialized")
            return
        }

        // Set connecting flag
        isConnectingTerminal = true
        TerminalManager.isConnecting = true

        try {
            // Synchronous lookup; if it throws, the catch at the bottom handles it.
            val user: User = sdk.getUserByUUID(userUUID)

            Log.d(TAG, "Startup terminal connection - User found: ${user.name}")

            // Save user info
            UserSessionManager.saveUserInfo(this, user.email, user.name)

            // Asynchronous. Results arrive in the listener, after this method has already
            // returned.
            user.listTerminals(1, 10, null, object : GetTerminalsListener {
                    override fun onGetTerminalsFailure(failure: GetTerminalsFailure) {
                        isConnectingTerminal = false
                        Log.e(TAG, "Startup - Failed to get terminals: $failure")
                        EventLog.log("TERMINAL_LIST_FAIL", EventLog.safe(failure))
                        // A failure whose text contains "No terminals found" gets a fixed message;
                        // any other failure is stored with its sanitised text.
                        TerminalManager.setConnectError(
                            if (failure.toString().contains("No terminals found", ignoreCase = true))
                                "No terminal assigned to this account"
                            else "Could not load terminals: ${EventLog.safe(failure)}"
                        )
                        Toast.makeText(
                            this@MainActivity,
                            "Failed to get terminals: $failure",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onGetTerminalsSuccess(terminalsConnection: List<TerminalConnection>) {
                        Log.d(TAG, "Startup - Found ${terminalsConnection.size} terminals")
                        // Only the first terminal returned is used. An empty list goes to the else
                        // branch.
                        val firstTerminal = terminalsConnection.firstOrNull()
                        if (firstTerminal != null) {
                            val terminalName = firstTerminal.getTerminalConnectionData().getName()
                            val terminalUUID = firstTerminal.getTerminalConnectionData().getUuid()
                            Log.d(TAG, "Startup - Connecting to terminal: $terminalName (UUID: $terminalUUID)")

                            // Also asynchronous; isConnectingTerminal stays true until one of the
                            // two callbacks runs.
                            firstTerminal.connect(this@MainActivity, object : ConnectTerminalListener {
                                override fun onConnectTerminalSuccess(terminal: io.weldaria.terminalsdk.Terminal) {
                                    isConnectingTerminal = false
                                    Log.d(TAG, "Startup - Terminal connected successfully")
                                    EventLog.log("TERMINAL_CONNECTED", terminalName ?: "")

                                    // Save terminal using TerminalManager
                                    TerminalManager.setTerminal(terminal)
                                    UserSessionManager.saveTerminalUUID(this@MainActivity, terminalUUID)
                                    Log.d(TAG, "Startup - Terminal saved and ready for gateService")
                                    Toast.makeText(this@MainActivity, "Terminal connected and ready", Toast.LENGTH_SHORT).show()
                                }

                                override fun onConnectTerminalFailure(connectTerminalFailure: ConnectTerminalFailure) {
                                    isConnectingTerminal = false
                                    Log.e(TAG, "Startup - Terminal connection failed: $connectTerminalFailure")
                                    EventLog.log("TERMINAL_CONNECT_FAIL", EventLog.safe(connectTerminalFailure))
                                    // Records the failure text through TerminalManager.
                                    TerminalManager.setConnectError(
                                        "Connect failed: ${EventLog.safe(connectTerminalFailure)}"
                                    )
                                    Toast.makeText(this@MainActivity, "Startup. Terminal connection failed: $connectTerminalFailure", Toast.LENGTH_SHORT).show()
                                }
                            })
                        } else {
                            isConnectingTerminal = false
                            Log.w(TAG, "Startup - No terminals available")
                            EventLog.log("TERMINAL_CONNECT_FAIL", "no terminals for user")
                            // Same message as the "No terminals found" failure case above.
                            TerminalManager.setConnectError("No terminal assigned to this account")
                            Toast.makeText(this@MainActivity, "No terminals available", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        } catch (e: Exception) {
            // Covers only synchronous throws, such as from getUserByUUID or listTerminals. Errors
            // from the listeners are handled inside them.
            isConnectingTerminal = false
            Log.e(TAG, "Startup - Error in terminal connection: ${e.message}")
            EventLog.log("TERMINAL_CONNECT_FAIL", EventLog.safe(e))
            TerminalManager.setConnectError("Connect error: ${e.message}")
            Toast.makeText(this, "Terminal connection error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
