/*
 * Runs as an Android service that obtains a connected payment terminal before a purchase or other
 * transaction and moves the user between this app and the calling POS app. Each transaction entry
 * point first calls awaitConnectedTerminal. That method returns a terminal already held, or asks
 * MainActivity to reconnect and polls shared TerminalManager state until a terminal appears, a new
 * error is recorded, or 20 s pass. A null result becomes an error response whose text comes from
 * terminalUnavailableMessage. The switch and verify methods launch MainActivity or post a
 * full-screen notification, then sleep-poll the ActivityManager-based foreground helpers, so all
 * of them block the calling thread.
 */
package com.obvoria.kwicknfc

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import io.weldaria.terminalsdk.Terminal

/**
 * Holds no fields of its own; every decision reads TerminalManager, SDKManager and
 * UserSessionManager state or system services at the moment of the call.
 */
class gateService : Service() {
    companion object {
        private const val TAG = "gateService xxx"
        /**
         * Upper bound for the reconnect poll, which gives about 80 checks at the 250 ms interval
         * used below.
         */
        private const val TERMINAL_RECONNECT_TIMEOUT_MS = 20000L
    }

    /** Service-level last resort for KwickNFC's native reconnect flow. */
    private fun awaitConnectedTerminal(reason: String): Terminal? {
        // Fast path: a terminal already held is returned without launching anything, but only if
        // ensureTerminalSDKInitialized reports true; otherwise control falls through to the
        // reconnect flow.
        TerminalManager.getTerminal()?.let { terminal ->
            if (ensureTerminalSDKInitialized()) return terminal
        }

        // Without a saved user UUID no reconnect is attempted and null is returned at once;
        // terminalUnavailableMessage then reports the login case first.
        if (UserSessionManager.getUserUUID(this) == null) {
            Log.e(TAG, "No terminal ($reason) and no saved user - cannot reconnect")
            EventLog.log("RECONNECT_SKIP", "$reason not logged in")
            return null
        }

        Log.w(TAG, "No terminal ($reason): sdk=${SDKManager.hasSDK()} - asking MainActivity to reconnect")
        EventLog.logState(this, "reconnect_start:$reason")

        try {
            // NEW_TASK is needed because a Service has no activity task to start into; SINGLE_TOP
            // lets a MainActivity already at the top receive the RECONNECT_TERMINAL extra instead
            // of stacking a new instance.
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("RECONNECT_TERMINAL", true)
            startActivity(intent)
        } catch (e: Exception) {
            // A failed launch is only logged; the poll below still runs for the full timeout
            // unless a terminal or a new error appears.
            Log.e(TAG, "Could not start MainActivity for reconnect: ${e.message}")
        }

        val startMs = System.currentTimeMillis()
        while (System.currentTimeMillis() - startMs < TERMINAL_RECONNECT_TIMEOUT_MS) {
            // Fails early only on an error stamped after this wait began, so an error left over
            // from an earlier attempt doesn't end the wait; e.g. startMs 1000 with lastErrorAtMs
            // 900 keeps polling, while lastErrorAtMs 1200 and no terminal returns null.
            if (TerminalManager.lastErrorAtMs > startMs && TerminalManager.getTerminal() == null) {
                EventLog.log("RECONNECT_FAIL", "$reason ${TerminalManager.lastError} after ${System.currentTimeMillis() - startMs}ms")
                return null
            }
            // A terminal that shows up while the SDK check fails isn't returned; the loop keeps
            // polling until the check passes or time runs out.
            TerminalManager.getTerminal()?.let { terminal ->
                if (ensureTerminalSDKInitialized()) {
                    Log.i(TAG, "Terminal reconnected ($reason) after ${System.currentTimeMillis() - startMs}ms")
                    EventLog.log("RECONNECT_OK", "$reason ${System.currentTimeMillis() - startMs}ms")
                    return terminal
                }
            }
            try {
                Thread.sleep(250)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that sleep cleared and leaves the loop, which ends
                // in the timeout log and a null return.
                Thread.currentThread().interrupt()
                break
            }
        }

        Log.e(TAG, "Terminal reconnect ($reason) timed out after ${TERMINAL_RECONNECT_TIMEOUT_MS}ms, sdk=${SDKManager.hasSDK()}")
        EventLog.logState(this, "reconnect_timeout:$reason")
        return null
    }

    private fun terminalUnavailableMessage(): String {
        // Conditions are tested in priority order: missing login, then missing SDK, then the last
        // recorded terminal error, else a generic reconnect message; the first true condition
        // picks the text.
        return if (UserSessionManager.getUserUUID(this) == null) {
            "KwickNFC Login First"
        } else if (!SDKManager.hasSDK()) {
            "KwickNFC not ready. Open KwickNFC and retry."
        } else if (TerminalManager.lastError != null) {
            "KwickNFC: ${TerminalManager.lastError}"
        } else {
            "KwickNFC could not reconnect the reader. Open KwickNFC and retry."
        }
    }

    private fun connectTerminalAndProcessPurchase(amount: Float): String {
        // The elvis return short-circuits on a null terminal, so processPurchaseWithTerminal only
        // ever receives a non-null terminal.
        val terminal = awaitConnectedTerminal("purchase") ?: return buildErrorResponseAndSwitchBack(terminalUnavailableMessage())

        return processPurchaseWithTerminal(terminal, amount)
    }

    private fun connectTerminalAndProcessTransaction(transactionData: TransactionData): String {
        // The reason string carries transType, so reconnect logs show which transaction kind
        // triggered the wait.
        val terminal = awaitConnectedTerminal("transaction ${transactionData.transType}") ?: return buildErrorResponseAndSwitchBack(terminalUnavailableMessage())

        return processTransactionWithTerminal(terminal, transactionData)
    }

    internal fun isAppInForeground(): Boolean {
        return try {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            val runningAppProcesses = activityManager.runningAppProcesses
            
            // Only the process whose name equals this package is examined, and it counts as
            // foreground only at exactly IMPORTANCE_FOREGROUND, not at visible or lower
            // importance.
            for (processInfo in runningAppProcesses) {
                if (processInfo.processName == packageName) {
                    val isForeground = processInfo.importance == 
                        android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    Log.d(TAG, "App process importance: ${processInfo.importance}, isForeground: $isForeground")
                    return isForeground
                }
            }
            Log.d(TAG, "App process not found in running processes")
            // Not being in the process list is treated the same as being in the background.
            false
        } catch (e: Exception) {
            Log.e(TAG, "Error checking app foreground state: ${e.message}")
            false
        }
    }
    
    /**
     * Get app name from package name
     */
    private fun getAppName(packageName: String): String {
        // Substring checks run before any package lookup, so any package containing one of these
        // words gets the fixed label regardless of its real label.
        return when {
            packageName.contains("com.obvoria.android") -> "ObvoRia"
            packageName.contains("chrome") -> "Chrome"
            packageName.contains("browser") -> "Browser"
            else -> {
                try {
                    val packageManager = getPackageManager()
                    val appInfo = packageManager.getApplicationInfo(packageName, 0)
                    packageManager.getApplicationLabel(appInfo).toString()
                } catch (e: Exception) {
                    // Used when the package isn't found or the label lookup throws: the last
                    // dotted segment, e.g. org.example.pay yields pay.
                    packageName.substringAfterLast(".")
                }
            }
        }
    }
    
    /**
     * Get default POS app - always ObvoRia if installed, otherwise Chrome
     */
    private fun getDefaultPosApp(): String {
        Log.d(TAG, "======= getDefaultPosApp() called =======")
        return try {
            // Only whether this call succeeds matters; NameNotFoundException selects the browser
            // package instead, and other exceptions aren't caught here.
            packageManager.getPackageInfo("com.obvoria.android", 0)
            Log.d(TAG, "*** ObvoRia IS INSTALLED - using as default POS app ***")
            "com.obvoria.android"
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            Log.d(TAG, "*** ObvoRia NOT FOUND - falling back to Chrome ***")
            "com.android.chrome"
        }
    }
    
    /**
     * Get the current foreground app package name using ActivityManager
     */
    internal fun getCurrentForegroundApp(): String? {
        return try {
            // Lower importance values mean higher priority, so the <= tests below also accept
            // every more important process; the passes narrow in turn from any foreground app, to
            // visible or cached processes whose names match the POS or browser words, and finally
            // to recent tasks.
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            
            // Method 1: Check running app processes with foreground importance
            val runningProcesses = activityManager.runningAppProcesses
            Log.d(TAG, "getCurrentForegroundApp: Checking ${runningProcesses.size} running processes")
            for (processInfo in runningProcesses) {
                Log.d(TAG, "Process: ${processInfo.processName}, importance: ${processInfo.importance}")
                // First pass returns the first foreground process that isn't ours, whatever its
                // name.
                if (processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Skip our own app
                    if (processInfo.processName != packageName) {
                        Log.d(TAG, "Found foreground app: ${processInfo.processName}")
                        return processInfo.processName
                    }
                }
            }
            
            // Method 2: Look for visible apps (not just foreground) - but skip our own app
            for (processInfo in runningProcesses) {
                // Second pass accepts only a POS-named process; a visible process with any other
                // name is skipped.
                if (processInfo.importance <= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE &&
                    processInfo.processName != packageName) {
                    
                    // For ObvoRia, look for the main app process specifically
                    if (processInfo.processName.contains("obvoria", ignoreCase = true)) {
                        Log.d(TAG, "Found visible ObvoRia app: ${processInfo.processName}")
                        return processInfo.processName
                    }
                }
            }
            
            // Method 3: Look for cached apps (not our own)
            for (processInfo in runningProcesses) {
                // Third pass widens to cached importance and also accepts browser-named processes;
                // within one process the POS test runs first, but list order decides between
                // processes.
                if (processInfo.importance <= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED &&
                    processInfo.processName != packageName) {
                    
                    // Look for likely POS/payment returning apps
                    if (processInfo.processName.contains("obvoria", ignoreCase = true)) {
                        Log.d(TAG, "Found cached ObvoRia app: ${processInfo.processName}")
                        return processInfo.processName
                    }
                    if (processInfo.processName.contains("chrome", ignoreCase = true) ||
                        processInfo.processName.contains("browser", ignoreCase = true)) {
                        Log.d(TAG, "Found cached browser app: ${processInfo.processName}")
                        return processInfo.processName
                    }
                }
            }
            
            // Method 4: Check recent tasks as final fallback
            try {
                // Asks for at most five tasks; any exception here is only logged and leads to the
                // null result below rather than the outer catch.
                val runningTasks = activityManager.getRunningTasks(5)
                Log.d(TAG, "Checking ${runningTasks.size} recent tasks")
                for (task in runningTasks) {
                    val topActivity = task.topActivity
                    if (topActivity != null && topActivity.packageName != packageName) {
                        Log.d(TAG, "Recent task found: ${topActivity.packageName}")
                        // Look for ObvoRia specifically in recent tasks
                        if (topActivity.packageName.contains("obvoria", ignoreCase = true)) {
                            return topActivity.packageName
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "Could not check recent tasks: ${e.message}")
            }
            
            Log.d(TAG, "No suitable foreground/visible app found after all methods")
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting foreground app: ${e.message}")
            null
        }
    }
    
    private fun switchToPaymentApp(): Boolean {
        Log.d(TAG, "=== SWITCH DIRECTION: ObvoRia → KwickNFC ===")
        
        // Check if ObvoRia is installed - if not, don't switch apps (phone scenario)
        val obvoriaInstalled = try {
            // Without the POS package installed, no launch or notification is attempted and false
            // is returned straight away.
            packageManager.getPackageInfo("com.obvoria.android", 0)
            Log.d(TAG, "ObvoRia app detected - proceeding with app switching")
            true
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            Log.d(TAG, "ObvoRia app not installed - skipping app switching (phone scenario)")
            false
        }
        
        if (!obvoriaInstalled) {
            return false
        }
        
        // Strategy: Try most automatic methods first, then fall back to notifications
        Log.d(TAG, "Attempting to switch to payment app - trying automatic methods first")
        
        // Method 1: Try direct startActivity
        try {
            Log.d(TAG, "ObvoRia → KwickNFC Method 1: Trying direct launch attempt")
            
            // The two extras are passed to MainActivity to mark a payment request and an automatic
            // switch; NEW_TASK is required to start an activity from a service.
            val launchIntent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("PAYMENT_REQUESTED", true)
                putExtra("AUTO_SWITCHED", true)
            }
            
            startActivity(launchIntent)
            Log.d(TAG, "ObvoRia → KwickNFC Method 1: Direct launch attempt sent")
            
            // Check if it worked (KwickNFC should be in foreground now)
            if (verifySwitchToKwickNFC("Method 1 (Direct Launch)")) {
                return true
            }
            
            Log.d(TAG, "ObvoRia → KwickNFC Method 1: Direct launch failed, trying notification method")
        } catch (e: Exception) {
            Log.d(TAG, "ObvoRia → KwickNFC Method 1: Direct launch failed with exception: ${e.message}")
        }
        
        // Method 2: Create high-priority notification as fallback (requires user tap)
        Log.d(TAG, "ObvoRia → KwickNFC Method 2: Trying full-screen notification")
        val notificationManager = androidx.core.app.NotificationManagerCompat.from(this)
        
        // Check if notifications are enabled
        if (!notificationManager.areNotificationsEnabled()) {
            Log.e(TAG, "SWITCH FAILED: Notifications are disabled for KwickNFC app! App switching will not work.")
            return false
        }
        
        try {
            // Create intent to launch our MainActivity
            val launchIntent = Intent().apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                // Targets MainActivity by explicit class name; REORDER_TO_FRONT brings an existing
                // instance forward instead of creating another.
                component = ComponentName(packageName, "com.obvoria.kwicknfc.MainActivity")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
            // PendingIntent, updating its extras; FLAG_IMMUTABLE supplies the mutability flag that
            // newer Android versions require.
            val pendingIntent = android.app.PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            
            val systemNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            
            // Create notification channel
            val channelId = "payment_request_urgent"
            val channelName = "Urgent Payment Requests"
            val importance = android.app.NotificationManager.IMPORTANCE_HIGH
            val channel = android.app.NotificationChannel(channelId, channelName, importance).apply {
                description = "High priority notifications for payment requests"
                enableLights(true)
                enableVibration(true)
                setBypassDnd(true) // Bypass Do Not Disturb
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            }
            
            // Once a channel with this id exists, calling this again doesn't change its
            // importance, so edits to those settings don't reach devices that already created it.
            systemNotificationManager.createNotificationChannel(channel)
            
            // Create simple high-priority notification
            val notification = android.app.Notification.Builder(this, channelId)
                .setContentTitle("💳 Payment Request")
                .setContentText("Tap to process payment")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setCategory(android.app.Notification.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent) // Always on tap
                .build()
            
            // The fixed id 8 makes a new request replace any earlier notice instead of stacking;
            // auto-cancel removes it once tapped.
            systemNotificationManager.notify(8, notification)
            
            Log.d(TAG, "ObvoRia → KwickNFC Method 2: High-priority notification with full-screen intent created")
            
            // Verify if notification method worked
            if (verifySwitchToKwickNFC("Method 2 (Full-Screen Intent Notification)")) {
                return true
            }
            
            Log.d(TAG, "❌ SWITCH FAILED: ObvoRia → KwickNFC - Both automatic and notification methods failed")
            return false
            
        } catch (e: Exception) {
            Log.e(TAG, "Error creating high-priority notification: ${e.message}")
            return false
        }
    }
    
    /**
     * Verify if app switching worked by checking foreground app
     */
    private fun verifySwitchSuccess(targetPackage: String, methodName: String): Boolean {
        // Four checks 500 ms apart, so this blocks for at most about 2 s before giving up.
        val checkDelays = listOf(500L, 500L, 500L, 500L)
        var currentApp: String? = null
        
        for ((index, delay) in checkDelays.withIndex()) {
            Thread.sleep(delay)
            
            // Success comes from any of three tests: an exact package match, both names containing
            // the same POS substring (such as a process name with a suffix), or this app no longer
            // being in the foreground, which also counts when some third app took over.
            currentApp = getCurrentForegroundApp()
            
            // Check if we successfully switched to target app OR away from our app
            if (currentApp == targetPackage || 
                (targetPackage.contains("obvoria") && currentApp?.contains("obvoria") == true) ||
                !isAppInForeground()) {
                
                Log.d(TAG, "✅ SWITCH SUCCESS: KwickNFC → ObvoRia via $methodName - Detected app: $currentApp (attempt ${index + 1})")
                return true
            }
            
            Log.d(TAG, "Switch verification attempt ${index + 1}: Current app = $currentApp, Target = $targetPackage")
        }
        
        Log.d(TAG, "Switch verification failed after all attempts. Last detected app: $currentApp")
        return false
    }

    private fun verifySwitchToKwickNFC(methodName: String): Boolean {
        val checkDelays = listOf(500L, 500L, 500L, 500L)
        
        Log.d(TAG, "ObvoRia → KwickNFC verification starting - waiting up to 5 seconds for user to tap notification")
        
        for ((index, delay) in checkDelays.withIndex()) {
            Thread.sleep(delay)
            
            // Success here only means this app's process has reached foreground importance; which
            // activity is showing isn't checked.
            val isInForeground = isAppInForeground()
            
            if (isInForeground) {
                // The waited seconds come from integer division of the summed delays, so after two
                // checks 1000 ms logs as 1s, and after three checks 1500 ms also logs as 1s.
                Log.d(TAG, "✅ SWITCH SUCCESS: ObvoRia → KwickNFC via $methodName (attempt ${index + 1}, waited ${checkDelays.take(index + 1).sum() / 1000}s)")
                return true
            }
            
            Log.d(TAG, "ObvoRia → KwickNFC verification attempt ${index + 1}: isAppInForeground = $isInForeground (waited ${checkDelays.take(index + 1).sum() / 1000}s)")
        }
        
        Log.d(TAG, "ObvoRia → KwickNFC switch verification failed after 5 seconds - user may not have tapped notification")
        return false
    }

}
