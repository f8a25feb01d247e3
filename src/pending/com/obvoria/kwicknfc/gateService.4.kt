/*
 * Runs in an Android Service to move the user between this NFC app and the ObvoRia app, and to
 * post payment notifications. tryAutomaticSwitch tries a chain of launch and task-reordering
 * methods in a fixed order, stopping at the first one that verifySwitchSuccess confirms.
 * showReturnToPosAppNotification offers a tap-to-return notification instead, using
 * previousAppPackage. previousAppPackage is the shared state: tryAutomaticSwitch fills it and the
 * notification method reads and sometimes clears it. The payment notification methods post under
 * fixed IDs 9 and 10 and a few hash-derived IDs, and clearPaymentNotifications cancels those IDs
 * and then fires the shared abort callback.
 */
package com.obvoria.kwicknfc

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Every entry point wraps its work in try/catch and logs failures instead of throwing, so callers
 * never see an exception from these methods.
 */
class gateService : Service() {
    companion object {
        /**
         * Lives in the companion object, so one slot is shared by all gateService instances; while
         * it is null, clearPaymentNotifications cancels the notifications and invokes nothing.
         */
        private var transactionAbortCallback: (() -> Unit)? = null
    }

    /**
     * Written by tryAutomaticSwitch when it is null and read by showReturnToPosAppNotification,
     * which returns early on null and clears the field afterwards only when the value does not
     * contain "obvoria".
     */
    var previousAppPackage: String? = null

    /**
     * Each method below sits in its own try/catch, so an exception in one moves on to the next.
     * The method returns only when verifySwitchSuccess reports true. Otherwise it reaches the
     * final failure log with nothing changed except possibly previousAppPackage.
     */
    fun tryAutomaticSwitch() {
        Log.d("gateService xxx", "=== SWITCH DIRECTION: KwickNFC → ObvoRia ===")

        // Only try to switch back to POS if we actually have a POS app installed
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // is the "not installed" branch. That early return leaves previousAppPackage
            // untouched.
            packageManager.getPackageInfo("com.obvoria.android", 0)
            Log.d("gateService xxx", "ObvoRia app detected - proceeding with app switching")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.d("gateService xxx", "ObvoRia app not installed - skipping app switching (phone scenario)")
            return
        }

        Log.d("gateService xxx", "Current previousAppPackage: $previousAppPackage")

        // Multi-method approach for switching to the ObvoRia package
        if (previousAppPackage == null) {
            // Always set ObvoRia as the target since that's the POS app we want to return to
            Log.d("gateService xxx", "No previous app to switch to - setting ObvoRia as target")
            // After this line previousAppPackage is never null for the rest of the call.
            // showReturnToPosAppNotification will then keep it, because the value contains
            // "obvoria".
            previousAppPackage = "com.obvoria.android"
            Log.d("gateService xxx", "ObvoRia set as target app")
        }

        // Method 1: Enhanced direct launch with POS app verification
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // which is logged as a failure without throwing.
            val intent = packageManager.getLaunchIntentForPackage("com.obvoria.android")
            if (intent != null) {
                // Assigning flags replaces whatever flags the launch intent already carried rather
                // than adding to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                Log.d("gateService xxx", "KwickNFC → ObvoRia Method 1: Attempted direct launch of ObvoRia")

                // Verify if switch was successful for ObvoRia
                if (verifySwitchSuccess("com.obvoria.android", "Method 1 (Direct Launch)")) return
            } else {
                Log.d("gateService xxx", "❌ Method 1 failed: ObvoRia launch intent not available")
            }
        } catch (e: Exception) {
            Log.d("gateService xxx", "❌ Method 1 failed with exception: ${e.message}")
        }

        // Method 2: Check running tasks and move specific ObvoRia task to front
        try {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            // Only the first 10 tasks are inspected, and Method 2 matches on each task's top
            // activity package.
            val runningTasks = activityManager.getRunningTasks(10)
            Log.d("gateService xxx", "KwickNFC → ObvoRia Method 2: Found ${runningTasks.size} running tasks")

            // The loop does not stop at the first match. If verification fails for one matching
            // task, it keeps scanning and tries any later task whose top activity is also
            // ObvoRia.
            for ((index, task) in runningTasks.withIndex()) {
                val packageName = task.topActivity?.packageName
                Log.d("gateService xxx", "Method 2: Task $index - Package: $packageName, Activity: ${task.topActivity?.className}")
                if (packageName == "com.obvoria.android") {
                    Log.d("gateService xxx", "Method 2: Found running task for ObvoRia with ID ${task.id}")
                    activityManager.moveTaskToFront(task.id, 1)
                    Log.d("gateService xxx", "Method 2: moveTaskToFront called for task ID ${task.id}")
                    if (verifySwitchSuccess("com.obvoria.android", "Method 2 (moveTaskToFront)")) return
                }
            }
            // Reached both when no task matched and when every matching task was moved but failed
            // verification, so this log line covers both outcomes.
            Log.d("gateService xxx", "❌ Method 2 failed: No ObvoRia task found in running tasks")
        } catch (e: Exception) {
            Log.d("gateService xxx", "❌ Method 2 failed with exception: ${e.message}")
        }

        // Method 3: Enhanced component-based launch with POS verification
        try {
            // Builds an explicit MAIN/LAUNCHER intent aimed at the ObvoRia package. Any exception
            // from startActivity lands in the catch below and the chain moves on to Method 4.
            val intent = Intent().apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                setComponent(android.content.ComponentName("com.obvoria.android", ""))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            startActivity(intent)
            Log.d("gateService xxx", "KwickNFC → ObvoRia Method 3: Attempted component launch for ObvoRia")

            // Verify if switch was successful for ObvoRia
            if (verifySwitchSuccess("com.obvoria.android", "Method 3 (Component Launch)")) return
        } catch (e: Exception) {
            Log.d("gateService xxx", "❌ Method 3 failed with exception: ${e.message}")
        }

        // Method 4: Last resort - Enhanced task restoration using ActivityManager
        try {
            Log.d("gateService xxx", "KwickNFC → ObvoRia Method 4: Using advanced task restoration for ObvoRia")
            Log.d("gateService xxx", "Method 4: Attempting to bring ObvoRia to foreground without restart")

            // Method 4 runs three approaches in order (4a recent tasks, 4b running tasks, 4c
            // package intent). 4a and 4b each have their own catch, so a failure there still lets
            // 4c run. Only errors from getSystemService or 4c reach the outer catch.
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager

            // Approach 1: Try to find ObvoRia in recent tasks
            try {
                // RECENT_WITH_EXCLUDED includes tasks hidden from the recents screen, and up to 20
                // entries are scanned.
                val recentTasks = activityManager.getRecentTasks(20, android.app.ActivityManager.RECENT_WITH_EXCLUDED)
                var foundObvoRiaTask: Int? = null

                for (task in recentTasks) {
                    // Unlike Method 2, 4a matches on the package of the task's base intent
                    // component, so it can find ObvoRia even when another activity is on top of
                    // that task.
                    val packageName = task.baseIntent?.component?.packageName
                    if (packageName == "com.obvoria.android") {
                        foundObvoRiaTask = task.id
                        Log.d("gateService xxx", "Method 4a: Found ObvoRia in recent tasks - ID: $foundObvoRiaTask")
                        break
                    }
                }

                // Only the first matching recent task is tried, because the loop breaks on the
                // first hit.
                if (foundObvoRiaTask != null) {
                    try {
                        activityManager.moveTaskToFront(foundObvoRiaTask, 1)
                        Log.d("gateService xxx", "Method 4a: moveTaskToFront called for recent task ID $foundObvoRiaTask")
                        if (verifySwitchSuccess("com.obvoria.android", "Method 4a (Recent Tasks moveTaskToFront)")) return
                    } catch (e: Exception) {
                        Log.d("gateService xxx", "Method 4a moveTaskToFront exception: ${e.message}")
                    }
                } else {
                    Log.d("gateService xxx", "Method 4a: ObvoRia not found in recent tasks")
                }
            } catch (e: Exception) {
                Log.d("gateService xxx", "Method 4a recent tasks check failed: ${e.message}")
            }

            // Approach 2: Check running tasks with base activity verification
            try {
                val runningTasks = activityManager.getRunningTasks(20)
                var foundObvoRiaTask: Int? = null

                for (task in runningTasks) {
                    // 4b matches on the task's base activity rather than its top activity, which
                    // catches tasks that Method 2's top-activity check skipped.
                    val packageName = task.baseActivity?.packageName
                    if (packageName == "com.obvoria.android") {
                        foundObvoRiaTask = task.id
                        Log.d("gateService xxx", "Method 4b: Found ObvoRia in running tasks - ID: $foundObvoRiaTask")
                        break
                    }
                }

                if (foundObvoRiaTask != null) {
                    try {
                        activityManager.moveTaskToFront(foundObvoRiaTask, 1)
                        Log.d("gateService xxx", "Method 4b: moveTaskToFront called for running task ID $foundObvoRiaTask")
                        if (verifySwitchSuccess("com.obvoria.android", "Method 4b (Running Tasks moveTaskToFront)")) return
                    } catch (e: Exception) {
                        Log.d("gateService xxx", "Method 4b moveTaskToFront exception: ${e.message}")
                    }
                } else {
                    Log.d("gateService xxx", "Method 4b: ObvoRia not found in running tasks")
                }
            } catch (e: Exception) {
                Log.d("gateService xxx", "Method 4b running tasks check failed: ${e.message}")
            }

            // Approach 3: WebAPK-optimized intent with correct package name
            Log.d("gateService xxx", "Method 4c: Using WebAPK-optimized intent as final fallback for ObvoRia")
            // This intent carries only a target package and flags, with no action or component,
            // and is the last launch attempted before the failure log.
            val intent = Intent().apply {
                setPackage("com.obvoria.android")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            startActivity(intent)
            Log.d("gateService xxx", "Method 4c: Intent launch attempted for ObvoRia")

            // Verify if switch was successful for ObvoRia
            if (verifySwitchSuccess("com.obvoria.android", "Method 4c (Intent Launch)")) return

        } catch (e: Exception) {
            Log.d("gateService xxx", "❌ Method 4 failed with exception: ${e.message}")
        }

        // Only reached when none of the methods returned early after a confirmed switch.
        Log.d("gateService xxx", "❌ SWITCH FAILED: KwickNFC → ObvoRia - All 4 automatic switch methods failed")
    }

    /**
     * Posts one notification under ID 2 that returns the user to an app on tap. It then clears
     * previousAppPackage unless the value names a ObvoRia package.
     */
    fun showReturnToPosAppNotification() {
        Log.d("gateService xxx", "showReturnToPosAppNotification called")
        Log.d("gateService xxx", "previousAppPackage: $previousAppPackage")

        // Check if we have a previous app to return to
        val targetApp = previousAppPackage
        // Returns before any notification is posted and before the clearing step at the end, so a
        // null field stays null.
        if (targetApp == null) {
            Log.d("gateService xxx", "No previous app to return to")
            return
        }

        try {
            // Try multiple package names for POS app launch - ObvoRia can be a WebAPK
            val possiblePackages = listOf(
                targetApp, // Try the original target first
                "com.obvoria.android", // ObvoRia package name
                "com.android.chrome", // Chrome browser (true launcher intent)
                "com.chrome.beta", // Chrome Beta
                "com.chrome.dev", // Chrome Dev
                "com.chrome.canary", // Chrome Canary
                "com.google.android.apps.chrome", // Alternative Chrome package
                "org.chromium.chrome" // Chromium
            )

            var launchIntent: Intent? = null
            var successfulPackage: String? = null

            // Candidates are tried in list order and the first one with a launch intent wins. For
            // example, if targetApp is "com.android.chrome" and Chrome is installed, Chrome is
            // chosen even when ObvoRia is also installed. A targetApp equal to
            // "com.obvoria.android" just causes the same lookup twice.
            for (packageName in possiblePackages) {
                launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    // successfulPackage is set in the same branch that makes launchIntent
                    // non-null, which is why the later successfulPackage!! cannot throw inside
                    // this if block.
                    successfulPackage = packageName
                    Log.d("gateService xxx", "Found working package: $packageName")
                    break
                }
            }

            if (launchIntent != null) {
                // Overwrites the launch intent's own flags with this set; NEW_TASK is needed
                // because the activity is started from a notification outside any activity task.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                // The request code is the current time in milliseconds truncated to Int. Calls
                // made at different milliseconds therefore get separate PendingIntents instead of
                // FLAG_UPDATE_CURRENT replacing an earlier one.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    System.currentTimeMillis().toInt(),
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Get a user-friendly app name for display
                val appDisplayName = getAppName(successfulPackage!!) ?: "Browser"

                // When getAppName returns null the text reads "Tap to return to Browser".
                // AutoCancel removes the notification once it is tapped.
                val notification = NotificationCompat.Builder(this, "GateServiceChannel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("✅ Payment Complete")
                    .setContentText("Tap to return to $appDisplayName")
                    .setStyle(NotificationCompat.BigTextStyle()
                        .bigText("Payment processed successfully! Tap to return to $appDisplayName and continue browsing."))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .build()

                val mgr = getSystemService(android.app.NotificationManager::class.java)
                // Both branches post under ID 2, so a newer return notification replaces an older
                // one instead of stacking.
                mgr?.notify(2, notification)

                Log.d("gateService xxx", "Showing return notification for app: $successfulPackage")

            } else {
                // Reached only when none of the candidate packages has a launch intent, including
                // every Chrome variant in the list.
                Log.w("gateService xxx", "Could not get launch intent for any POS app package: $possiblePackages")

                // Fallback: Try to launch the default browser as a generic "return to previous" option
                try {
                    // Names an explicit Chrome component without checking that it is installed.
                    // Building the intent and the PendingIntent still succeeds, so this
                    // notification is posted even when the tap target may not exist.
                    val browserIntent = Intent().apply {
                        action = Intent.ACTION_MAIN
                        addCategory(Intent.CATEGORY_LAUNCHER)

                        // Resolve a launcher activity (the result is not used)
                        val resolveInfo = packageManager.resolveActivity(
                            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                            PackageManager.MATCH_DEFAULT_ONLY
                        )

                        // For Chrome-based browser launcher intent
                        setComponent(android.content.ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"))
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }

                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        System.currentTimeMillis().toInt(),
                        browserIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val notification = NotificationCompat.Builder(this, "GateServiceChannel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("✅ Payment Complete")
                        .setContentText("Tap to return to browser")
                        .setStyle(NotificationCompat.BigTextStyle()
                            .bigText("Payment processed successfully! Tap to return to your browser."))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .build()

                    val mgr = getSystemService(android.app.NotificationManager::class.java)
                    // Uses the same ID 2 as the primary branch, so at most one return notification
                    // is visible.
                    mgr?.notify(2, notification)

                    Log.d("gateService xxx", "Showing fallback browser notification")

                } catch (e: Exception) {
                    Log.e("gateService xxx", "Error showing fallback browser notification: ${e.message}")
                }
            }

        } catch (e: Exception) {
            // Errors are only logged, and execution still continues to the clearing step below.
            Log.e("gateService xxx", "Error showing return notification: ${e.message}")
        }

        // Clear the previous app package since we've now offered to return
        // But only if it's not a ObvoRia app
        if (previousAppPackage?.contains("obvoria") != true) {
            // The safe call yields null, false or true, and "!= true" treats null and false alike.
            // For example, "com.obvoria.android" is kept, while "com.android.chrome" is cleared
            // so the next call returns early.
            previousAppPackage = null
        }
    }

    /**
     * Posts the ID 9 notification, waits, then escalates to the ID 10 notification only if
     * isAppInForeground is false. Both notifications can stay visible at the same time.
     */
    private fun showPurchaseNotificationAndWait(amount: Float) {
        Log.d("gateService xxx", "Showing payment notification and attempting various approaches")

        // Use the enhanced notification approach for auto-opening
        showEnhancedPaymentNotification(amount)

        // Give the app time to come to the foreground
        val maxWaitTime = 10000L // 10 seconds

        // A fixed 10 000 ms sleep with no early exit blocks the calling thread for the full time,
        // even if the app comes forward sooner.
        Thread.sleep(maxWaitTime)

        // Checked once, after the sleep; there is no retry loop, so at most one urgent
        // notification follows each call.
        if (!isAppInForeground()) {
            Log.d("gateService xxx", "App still not in foreground, trying additional approaches")
            showUrgentPaymentNotification(amount)
        }
    }

    /**
     * Cancels by ID only, so it removes the notifications posted under these IDs by this app.
     * Cancelling an ID with nothing posted does nothing.
     */
    fun clearPaymentNotifications() {
        try {
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.let { manager ->
                // Clear all payment-related notifications, including the urgent one (ID 10)
                manager.cancel(8)
                manager.cancel(9)
                // ID 10 is the urgent notification, which is set ongoing, so this cancel is the
                // way it is removed other than tapping it.
                manager.cancel(10)

                // Clear dynamic notification IDs for named transactions
                val transactionNames = listOf("06", "16", "03", "04", "07", "17", "18", "19")
                for (name in transactionNames) {
                    // The ID is the JVM string hash plus 2001. For example, "06" gives 48*31+54 =
                    // 1542, plus 2001 = 3543. Any code posting these transaction notifications
                    // must derive IDs the same way for the cancel to match.
                    val notificationId = name.hashCode() + 2001
                    manager.cancel(notificationId)
                }
            }
            Log.d("gateService xxx", "All payment and transaction notifications cleared  can update the state here.")
            // Runs only after all cancels succeeded, because an exception in a cancel jumps to the
            // catch and skips the callback. An exception thrown by the callback is caught and
            // logged the same way.
            transactionAbortCallback?.invoke()
            Log.d("gateService xxx", "MainActivity transaction states cleared via transactionAbortCallback")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error clearing payment notifications: ${e.message}")
        }
    }
    /**
     * Escalation notification posted under ID 10; its tap opens MainActivity with URGENT_PAYMENT
     * set alongside the payment extras.
     */
    private fun showUrgentPaymentNotification(amount: Float) {
        try {
            // Create a high-priority urgent notification
            val fullScreenIntent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK clears the task MainActivity would go into
                // before starting it, so any existing MainActivity instance there is replaced
                // rather than reused.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("PAYMENT_REQUESTED", true)
                putExtra("PAYMENT_AMOUNT", amount)
                putExtra("URGENT_PAYMENT", true)
            }

            // Request code 10 is also used for the content intent in
            // showEnhancedPaymentNotification. PendingIntents with the same request code and equal
            // intents resolve to one instance that FLAG_UPDATE_CURRENT updates.
            val fullScreenPendingIntent = PendingIntent.getActivity(
                this,
                10,
                fullScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Amounts are formatted with "%.2f" in the default locale after a literal dollar sign,
            // so 12.5f shows as "$12.50". Ongoing stops swipe-dismissal, while AutoCancel still
            // removes it when tapped.
            val urgentNotification = NotificationCompat.Builder(this, "GateServiceChannel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("🚨 URGENT: Payment Required")
                .setContentText("IMMEDIATE ACTION REQUIRED - Tap to pay $${String.format("%.2f", amount)}")
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText("⚠️ URGENT PAYMENT REQUEST ⚠️\n\nA payment of $${String.format("%.2f", amount)} is waiting for your authorization. Tap immediately to complete the transaction."))
                .setContentIntent(fullScreenPendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOngoing(true) // Make it harder to dismiss
                .setShowWhen(true)
                .build()

            val mgr = getSystemService(NotificationManager::class.java)
            // Posting again under ID 10 replaces any previous urgent notification rather than
            // adding a second one.
            mgr?.notify(10, urgentNotification)
            Log.d("gateService xxx", "Urgent payment notification sent for amount: $amount (ID: 10)")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Failed to show urgent payment notification: ${e.message}")
        }
    }

    /**
     * Builds two PendingIntents: a full-screen one targeting MainActivity explicitly, and a tap
     * action built from this app's own launcher intent. Both carry PAYMENT_REQUESTED,
     * PAYMENT_AMOUNT and AUTO_SWITCHED.
     */
    private fun showEnhancedPaymentNotification(amount: Float) {
        try {
            // Create an intent that will launch the app using multiple approaches
            val mainIntent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its task
                // and removes activities above it, instead of stacking a new instance.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("PAYMENT_REQUESTED", true)
                putExtra("PAYMENT_AMOUNT", amount)
                putExtra("AUTO_SWITCHED", true)
            }

            // Request code 9 keeps this PendingIntent separate from the request-code-10 intents
            // below and in showUrgentPaymentNotification.
            val pendingIntent = PendingIntent.getActivity(
                this,
                9,
                mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Create a more aggressive launch intent using package manager
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
                // packageName here is this service's own package, so the launcher intent opens
                // this app's launcher activity; the flags assignment replaces the launcher
                // intent's default flags.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra("PAYMENT_REQUESTED", true)
                putExtra("PAYMENT_AMOUNT", amount)
                putExtra("AUTO_SWITCHED", true)
            }

            val launchPendingIntent = PendingIntent.getActivity(
                this,
                10,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Enhanced notification with full-screen intent and priorities
            val enhancedNotification = NotificationCompat.Builder(this, "GateServiceChannel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("💳 Payment Required")
                .setContentText("Tap to process payment for $${String.format("%.2f", amount)}")
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText("Payment request received! Tap to open the payment app and complete the transaction for $${String.format("%.2f", amount)}."))
                .setContentIntent(launchPendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()

            val mgr = getSystemService(NotificationManager::class.java)
            // Posts under ID 9, the ID clearPaymentNotifications cancels; a repeat call replaces
            // the notification instead of adding one.
            mgr?.notify(9, enhancedNotification)
            Log.d("gateService xxx", "Enhanced payment notification sent for amount: $amount (ID: 9)")
        } catch (e: Exception) {
            // Any exception while building or posting, including from PendingIntent creation,
            // falls back to showPaymentNotification with the same amount.
            Log.e("gateService xxx", "Failed to show enhanced payment notification: ${e.message}")
            // Fallback to basic notification
            showPaymentNotification(amount)
        }
    }

}
