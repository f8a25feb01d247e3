/*
 * Runs as an Android Service that, on creation, logs whether the com.obvoria.android package is
 * visible through four separate package queries, starts EventLog, loads and prunes transaction
 * mappings, and takes a shared TerminalSDK from SDKManager. A coroutine on the main dispatcher
 * collects network status from NetworkConnectivityManager and rewrites the ongoing notification
 * (id 7, channel GateServiceChannel) whenever connectivity flips between connected and
 * disconnected. Transaction requests arrive as strings split by ASCII control separators and
 * parseTransactionRequest turns them into TransactionData, choosing fields by the transaction type
 * code. The SDK reference is held both on the instance and in a volatile companion field, so a
 * later instance can recover it when SDKManager has none.
 */
package com.obvoria.kwicknfc

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import io.weldaria.terminalsdk.TerminalSDK
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * onCreate sets up the state the other methods depend on (the connectivity manager, the SDK
 * reference, the network collector), and onDestroy cancels the scope and clears the static
 * instance.
 */
class gateService : Service() {

    /**
     * Assigned only in onCreate, so startForegroundServiceNotification throws
     * UninitializedPropertyAccessException if it is called before onCreate has run.
     */
    private lateinit var networkConnectivityManager: NetworkConnectivityManager
    /**
     * Stays null until the first network status arrives, which lets handleNetworkStatusChange skip
     * the notification update for that first emission and react only to later changes.
     */
    private var lastNetworkStatus: NetworkStatus? = null

    // TerminalSDK shared through SDKManager
    private var weldaria: TerminalSDK? = null

    /**
     * The Main dispatcher keeps the network collector on the main thread, next to the notification
     * calls, and SupervisorJob stops one failing child from cancelling the others; onDestroy
     * cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ASCII separator characters
    private val S_FS = String(byteArrayOf(0x1C))  // File Separator (0x1C)
    private val S_GS = String(byteArrayOf(0x1D))  // Group Separator (0x1D)
    private val S_US = String(byteArrayOf(0x1F))  // Unit Separator (0x1F)
    private val S_RS = String(byteArrayOf(0x1E))  // Record Separator (0x1E)

    companion object {
        // Lives in the companion, so it is shared by all instances and holds only the most
        // recently created service until onDestroy sets it back to null.
        private var currentInstance: gateService? = null

        /**
         * Cache for the SDK from MainActivity
         * Thread-safe using @Volatile
         */
        @Volatile
        private var staticWeldariaSDK: TerminalSDK? = null
    }


    override fun onCreate() {
        super.onCreate()
        Log.d("gateService xxx","GateService onCreate")

        // Initialize persistent event logger
        EventLog.init(this)
        EventLog.logState(this, "service_create")

        // Try multiple detection methods
        Log.d("gateService xxx", "=== CHECKING FOR ObvoRia PACKAGE ===")

        // Method 1: PackageInfo
        Log.d("gateService xxx", "Method 1: PackageInfo")
        try {
            // Throws NameNotFoundException when the package is not visible to this app; the result
            // is only logged and nothing is stored from any of the four checks.
            val packageInfo = packageManager.getPackageInfo("com.obvoria.android", 0)
            Log.d("gateService xxx", "*** ObvoRia IS INSTALLED via PackageInfo - Version: ${packageInfo.versionName} ***")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d("gateService xxx", "*** PackageInfo failed - Exception: ${e.message} ***")
        } catch (e: Exception) {
            Log.d("gateService xxx", "*** PackageInfo UNEXPECTED ERROR: ${e.message} ***")
        }

        // Method 2: ApplicationInfo
        Log.d("gateService xxx", "Method 2: ApplicationInfo")
        try {
            val appInfo = packageManager.getApplicationInfo("com.obvoria.android", 0)
            Log.d("gateService xxx", "*** ObvoRia IS INSTALLED via ApplicationInfo - Enabled: ${appInfo.enabled} ***")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d("gateService xxx", "*** ApplicationInfo failed - Exception: ${e.message} ***")
        } catch (e: Exception) {
            Log.d("gateService xxx", "*** ApplicationInfo UNEXPECTED ERROR: ${e.message} ***")
        }

        // Method 3: Check if package exists in package list
        Log.d("gateService xxx", "Method 3: Check in installed packages list")
        val packageManager = packageManager
        // Lists every package visible to this app, and any stops at the first matching name.
        val installedPackages = packageManager.getInstalledPackages(0)
        val isInList = installedPackages.any { it.packageName == "com.obvoria.android" }
        Log.d("gateService xxx", "*** ObvoRia found in installed packages list: $isInList ***")

        // Method 4: Try intent query
        Log.d("gateService xxx", "Method 4: Intent resolution test")
        val intent = android.content.Intent()
        intent.action = "android.intent.action.MAIN"
        intent.addCategory("android.intent.category.LAUNCHER")
        intent.setPackage("com.obvoria.android")
        // Resolves launcher activities limited to that package, so the count is zero when none can
        // be found.
        val activities = packageManager.queryIntentActivities(intent, 0)
        Log.d("gateService xxx", "*** ObvoRia intent activities found: ${activities.size} ***")

        // Assigned after the detection logging and before mappings are loaded.
        currentInstance = this

        // Load previous transaction mappings from file
        loadTransactionMappings()
        // Clean up any expired mappings
        cleanupOldMappings()

        // Initialize network connectivity manager
        networkConnectivityManager = NetworkConnectivityManager(this)

        // Get initialized TerminalSDK from MainActivity
        val sdk = SDKManager.getSDK()
        // When SDKManager has nothing yet, weldaria stays null and ensureTerminalSDKInitialized
        // retries later from SDKManager or the static cache.
        if (sdk != null) {
            weldaria = sdk
            staticWeldariaSDK = sdk  // Cache for other classes
            Log.d("gateService xxx", "TerminalSDK retrieved from SDKManager (initialized by MainActivity)")
        } else {
            Log.w("gateService xxx", "TerminalSDK not available from SDKManager - will retrieve when needed")
        }

        // Start observing network status changes
        serviceScope.launch {
            // collect suspends for as long as the scope lives, passes each emitted status to
            // handleNetworkStatusChange on the main thread, and ends when onDestroy cancels
            // serviceScope.
            networkConnectivityManager.observeNetworkStatus().collect { networkStatus ->
                handleNetworkStatusChange(networkStatus)
            }
        }

        Log.d("gateService xxx", "------onCreate: gateService-----------******------------------------------------------------")
        // Notifications built with the id GateServiceChannel rely on this channel, and running
        // this on every onCreate is harmless because the platform keeps an existing channel with
        // the same id.
        createNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("gateService xxx", "------onDestroy: gateService-----------******------------------------------------------------")
        EventLog.log("SERVICE_DESTROY")
        // Cleared so the companion does not keep holding a destroyed service.
        currentInstance = null

        // Cancel all coroutines to prevent memory leaks
        serviceScope.cancel()

        // Clean up any resources if needed

        // onDestroy runs on the main thread, so the Toast can be shown directly from the service
        // context.
        Toast.makeText(this, "KwickNFC Service Stopped", Toast.LENGTH_SHORT).show()
    }

    private fun createNotificationChannel() {
        val channelId = "GateServiceChannel"
        val channelName = "Gate Service Channel"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = getSystemService(NotificationManager::class.java)
        // The safe call means no channel is created, and no error is raised, when the system
        // returns no NotificationManager.
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Only a change in isConnected triggers the log entry and the notification rewrite; for
     * example, null to connected only records the status, connected to disconnected posts " (No
     * Network)", and a WiFi to mobile switch while still connected changes nothing.
     */
    private fun handleNetworkStatusChange(networkStatus: NetworkStatus) {
        // Update notification if network status changed
        if (lastNetworkStatus != null && lastNetworkStatus?.isConnected != networkStatus.isConnected) {
            EventLog.log("NETWORK", "connected=${networkStatus.isConnected} wifi=${networkStatus.isWifi} cellular=${networkStatus.isCellular}")
            // WiFi is checked before cellular, so a status that reports both is labelled WiFi.
            val statusText = if (networkStatus.isConnected) "Network connection restored (${if (networkStatus.isWifi) "WiFi" else if (networkStatus.isCellular) "Mobile" else "Unknown"})" else "Network connection lost"
            Log.d("gateService xxx", statusText)

            // Update the foreground service notification
            updateNotification(networkStatus)
        }

        if (lastNetworkStatus == null) {
            Log.d("gateService xxx", "Initial network status: ${if (networkStatus.isConnected) "Connected" else "Disconnected"}")
        }
        // Stored after the comparison so the next emission is compared against this one.
        lastNetworkStatus = networkStatus
    }

    /**
     * Posts with id 7, the same id passed to startForeground, so it replaces the foreground
     * notification instead of adding a second one.
     */
    private fun updateNotification(networkStatus: NetworkStatus) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity, and
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Disconnection is checked first, so a disconnected status shows " (No Network)" even if
        // its WiFi or cellular flag is set.
        val networkText = when {
            !networkStatus.isConnected -> " (No Network)"
            networkStatus.isWifi -> " (WiFi)"
            networkStatus.isCellular -> " (Mobile)"
            else -> ""
        }

        val notification = NotificationCompat.Builder(this, "GateServiceChannel")
            .setContentTitle("KwickNFC Service Running$networkText")
            .setContentText("Your app's kwickgate service is active.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.notify(7, notification)
    }

    private fun startForegroundServiceNotification() {
        // Reads the current status directly instead of waiting for the flow, so the first
        // notification already shows the network state.
        val currentStatus = networkConnectivityManager.currentNetworkStatus
        val networkText = when {
            !currentStatus.isConnected -> " (No Network)"
            currentStatus.isWifi -> " (WiFi)"
            currentStatus.isCellular -> " (Mobile)"
            else -> ""
        }

        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "GateServiceChannel")
            .setContentTitle("KwickNFC Service Running$networkText")
            .setContentText("Your app's kwickgate service is active.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        try {
            // Uses the same id 7 that updateNotification later replaces; a thrown exception is
            // only logged and the method returns normally.
            startForeground(7, notification)
            Log.d("gateService xxx", "GateService successfully called startForeground().")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error calling startForeground() in GateService", e)
        }
    }


    /**
     * Returns whatever NetworkInfoManager.getPublicIPAddressSync gives, on the caller's thread.
     */
    fun getPublicIP(): String {
        // Return the public IP from NetworkInfoManager
        return NetworkInfoManager.getPublicIPAddressSync()
    }

    /**
     * Parses a transaction request whose fields are separated by S_FS into TransactionData.
     * Field[2] holds the transaction type code; Field[1], Field[3] and Field[5] are split on S_US.
     *
     * @param decodedString decoded transaction request
     * @return TransactionData object with extracted information, or null if parsing fails
     */
    private fun parseTransactionRequest(decodedString: String): TransactionData? {
        // The whole body is inside try, so any runtime exception, such as an index past the end of
        // the list, becomes a null result.
        try {
            // Split by ASCII Field Separator (0x1C) for main fields
            val fields = decodedString.split(S_FS).toMutableList()
            Log.d("gateService xxx", "Split into ${fields.size} fields: ${fields.mapIndexed { idx, f -> "[$idx]='$f'" }}")

            // At least six fields are required
            if (fields.size < 6) {
                // Indexes 1, 3 and 5 are read without further checks, so six fields is the least
                // this parser can accept.
                Log.e("gateService xxx", "Insufficient fields in transaction request. Expected at least 6, got ${fields.size}")
                return null
            }

            // split always returns at least one element, so index 0 of each parts list exists even
            // when the field is empty; for example, an empty Field[1] gives [""].
            val field1Parts = fields[1].split(S_US)
            val field3Parts = fields[3].split(S_US)
            val field5Parts = fields[5].split(S_US)

            var extraFields = emptyList<String>()

            // Split the second Field[5] part on US, GS or RS
            if (field5Parts.size > 1) {
                val subField5 = field5Parts[1]
                extraFields = when {
                    subField5.contains(S_US) -> subField5.split(S_US)
                    subField5.contains(S_GS) -> subField5.split(S_GS)
                    subField5.contains(S_RS) -> subField5.split(S_RS)
                    else -> extraFields
                }
            }

            // The raw Field[2] text is compared with two-digit codes, and a code matching no
            // branch keeps all the defaults below.
            val transType = fields[2]
            // For example, a Field[3] of "1500" followed by S_US and "200" gives the amount
            // "1500".
            var amount = field3Parts[0]
            // Taken from Field[5][0] for every type, including reversals, which also get a
            // generatedUuid.
            val uuid = field5Parts[0]
            var isReversal = false
            var generatedUuid = ""
            var originalTransactionId: String? = null
            var authorizationUuid: String? = null

            when (transType) {
                "02" -> {
                    // Reversal: amount is the whole Field[3], a new UUID is generated
                    amount = fields[3]
                    // A new random UUID on each call, so parsing the same reversal twice yields
                    // two different ids.
                    generatedUuid = UUID.randomUUID().toString()
                    // isReversal becomes true only when Field[5] has a non-empty second part; a
                    // "02" request without one still gets the whole-field amount and a generated
                    // UUID.
                    if (field5Parts.size > 1 && field5Parts[1].isNotEmpty()) {
                        originalTransactionId = field5Parts[1]
                        Log.d("gateService xxx", "Detected reverse transaction for original ID: $originalTransactionId")
                        isReversal = true
                    }
                }
                "04", "07" -> {
                    // Authorization UUID: Field[5][0], then Field[1][1], then raw Field[5]
                    if (field5Parts.isNotEmpty() && field5Parts[0].isNotEmpty()) {
                        // In this first case the authorization UUID is the same text as uuid.
                        Log.d("gateService xxx", "Found auth UUID in field5Parts[0]: ${field5Parts[0]}")
                        authorizationUuid = field5Parts[0]
                    } else if (field1Parts.size > 1 && field1Parts[1].isNotEmpty()) {
                        Log.d("gateService xxx", "Found auth UUID in field1Parts[1]: ${field1Parts[1]}")
                        authorizationUuid = field1Parts[1]
                    } else if (fields.size > 5 && fields[5].isNotEmpty()) {
                        // Regex(S_US) builds a pattern from one control character that has no
                        // special regex meaning, so this splits just as String.split does.
                        authorizationUuid = Regex(S_US).split(fields[5])[0]
                        Log.d("gateService xxx", "Found auth UUID in fields[5] (direct): $authorizationUuid")
                    } else {
                        // Last resort: Dump all fields for debugging
                        Log.e("gateService xxx", "Could not find auth UUID in request!")
                        // When no UUID is found, authorizationUuid stays null and parsing
                        // continues; the request is not rejected here.
                        Log.e("gateService xxx", "field1Parts: ${field1Parts.joinToString("|")}")
                        Log.e("gateService xxx", "field5Parts: ${field5Parts.joinToString("|")}")
                        Log.e("gateService xxx", "All fields: ${fields.mapIndexed { idx, f -> "$idx=$f" }.joinToString(", ")}")
                    }
                }
                "06" -> {
                    // Tip adjust: original transaction ID is in Field[8]
                    originalTransactionId = if (fields[8].isNotEmpty()) fields[8] else null
                    // Reading fields[8] needs at least nine fields, so a tip adjust with six to
                    // eight fields throws and ends in the catch returning null; the amount logged
                    // here is Field[3][0].
                    Log.d("gateService xxx", "Tip adjust - Original transaction ID: $originalTransactionId, Tip amount: $amount")
                }
                "16", "17", "18", "19" -> {
                    // EBT: Field[5][1] holds the amount in dollars
                    amount = if (field5Parts.size > 1 && field5Parts[1].isNotEmpty()) {
                        (PaxProtocol.dollarsToCents(field5Parts[1]) ?: 0L).toString()
                    } else {
                        "0"
                    }
                    // Set only when Field[5] has a second part, and then it is the same text as
                    // uuid.
                    originalTransactionId = if (field5Parts.size > 1 && field5Parts[0].isNotEmpty()) field5Parts[0] else null
                }
            }

            Log.d("gateService xxx", "Parsed fields - transType='$transType', amount='$amount', uuid='$uuid'")
            Log.d("gateService xxx", "Field details - field1Parts: $field1Parts, field3Parts: $field3Parts, field5Parts: $field5Parts")
            Log.d("gateService xxx", "Additional fields - originalTransactionId='$originalTransactionId', authorizationUuid='$authorizationUuid'")

            // Validate required fields
            val amountInCents = amount.toLongOrNull() ?: run {
                // The amount must be plain integer text, so "12.50" or "" fails toLongOrNull and
                // the whole parse returns null, while the EBT branch always produces a Long's
                // string form.
                Log.e("gateService xxx", "Invalid amount format: '$amount'")
                return null
            }

            Log.d("gateService xxx", "Successfully parsed transaction: transType=$transType, amount=$amountInCents cents, uuid=$uuid")

            // fields[10] holds the extra params
            val extraMap = if (fields.size > 10) {
                // Extra parameters are read only when there are eleven or more fields; otherwise
                // the tip and sign checks below receive an empty map.
                PaxProtocol.parseExtraParams(fields[10])
            } else {
                emptyMap()
            }
            val tipRequested = PaxProtocol.isTipRequested(extraMap)
            val signRequested = PaxProtocol.isSignRequested(extraMap)
            // A request without a TABLE key gets an empty table number, never null.
            val tableNumber = extraMap["TABLE"] ?: ""
            Log.d("gateService xxx", "Extra params: $extraMap (tipRequested=$tipRequested, signRequested=$signRequested)")

            // The arguments are positional, so their order must match the TransactionData
            // constructor's parameter order.
            return TransactionData(
                transType,
                amountInCents,
                uuid,
                generatedUuid,
                originalTransactionId,
                authorizationUuid,
                isReversal,
                tipRequested,
                signRequested,
                tableNumber
            )
        } catch (e: Exception) {
            // Every failure path returns null, so a caller gets the same result for too few
            // fields, a bad amount or a thrown exception.
            Log.e("gateService xxx", "Error parsing transaction request: ${e.message}")
            return null
        }
    }

    /**
     * Ensures TerminalSDK is initialized before use.
     * This should already be initialized by MainActivity, but this method
     * can be used as a fallback to retrieve the instance from SDKManager.
     *
     * @return true if SDK is available, false otherwise
     */
    private fun ensureTerminalSDKInitialized(): Boolean {
        // Check if we already have a reference
        if (weldaria != null) {
            // Once weldaria is set, later calls return at once without asking SDKManager again.
            return true
        }

        // Try to get from SDKManager (initialized by MainActivity)
        val sdkFromManager = SDKManager.getSDK()
        // SDKManager is asked before the static cache, so a reference from SDKManager replaces
        // whatever the cache held.
        if (sdkFromManager != null) {
            Log.d("gateService xxx", "Retrieved TerminalSDK from SDKManager (shared from MainActivity)")
            weldaria = sdkFromManager
            staticWeldariaSDK = sdkFromManager
            return true
        }

        // Try to restore from static reference
        if (staticWeldariaSDK != null) {
            // The companion field outlives a single instance, so an SDK stored by an earlier
            // service can be restored here when SDKManager now returns null.
            Log.d("gateService xxx", "Restoring TerminalSDK from static reference")
            weldaria = staticWeldariaSDK
            return true
        }

        // SDKManager.getSDK() returned null and no static reference exists
        Log.d("gateService xxx", "TerminalSDK not available from SDKManager or static reference")
        Log.e("gateService xxx", "TerminalSDK requires Activity context - please open KwickNFC app first")
        // false means weldaria is still null, and callers must not use it.
        return false
    }

}
