/*
 * Runs purchases and other card transactions from a background service, and first tries to bring
 * the payment app to the foreground. When the app is in the background, processServicePurchase and
 * processServiceTransaction record which package to return to and stop with an error if
 * notifications are disabled. They then either switch to the payment app and process at once, or
 * post a notification and block in a one-second polling loop for up to 120 seconds. The pending
 * request and result fields are the state that loop reads, and clearing them also removes the
 * posted notifications. Tip and signature prompts instead use a companion-level callback and a
 * CountDownLatch each, blocking the calling thread until the latch is counted down or 120 seconds
 * pass.
 */
package com.obvoria.kwicknfc

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.weldaria.terminalsdk.Terminal
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// This part of the gateService class builds and shows payment and transaction
// notifications, waits for the user to finish, and handles tip and signature requests.
//
// Members used here but declared elsewhere in the class:
//   private fun connectTerminalAndProcessPurchase(amount: Float): String
//   private fun connectTerminalAndProcessTransaction(transactionData: TransactionData): String
//   fun isAppInForeground(): Boolean
//   private fun getDefaultPosApp(): String?
//   fun getCurrentForegroundApp(): String?
//   private fun switchToPaymentApp(): Boolean
//   private fun showPurchaseNotificationAndWait(amount: Float)
//   fun clearPaymentNotifications()
//   private fun processPurchaseWithTerminal(terminal: Terminal, amount: Float): String
//   fun buildErrorResponseAndSwitchBack(errorMessage: String): String
//   class PendingPurchaseRequest
//   class TransactionData
class gateService : Service() {
    
    // Purchase request management
    private var pendingPurchaseRequest: PendingPurchaseRequest? = null
    /**
     * Result of a pending purchase; waitForPurchaseCompletion returns it as soon as it is
     * non-null, and clearPendingPurchase resets it to null.
     */
    private var pendingPurchaseResult: String? = null
    
    // Transaction request management
    private var pendingTransactionData: TransactionData? = null
    /**
     * Result of a pending transaction; waitForTransactionCompletion returns it as soon as it is
     * non-null, and clearPendingTransaction resets it to null.
     */
    private var pendingTransactionResult: String? = null
    
    // Package of the app to return to after the payment
    var previousAppPackage: String? = null
    
    /**
     * Companion fields are shared by every instance of the service, so only one tip and one
     * signature request can be outstanding at a time; starting a new request overwrites the latch
     * of the previous one.
     */
    companion object {
        private const val TAG = "gateService xxx"
        /**
         * Every notification here is posted on this channel, and on Android 8 and later a channel
         * must already be registered with the system for its notifications to appear.
         */
        private const val NOTIFICATION_CHANNEL_ID = "GateServiceChannel"
        
        // Callback to show tip UI with the base amount in cents
        var tipRequestCallback: ((Long) -> Unit)? = null
        /**
         * Holds the latch of the tip request in progress, or null when none is waiting; volatile
         * so a write on one thread is seen by the thread blocked in showTipAndWait.
         */
        @Volatile
        private var tipLatch: java.util.concurrent.CountDownLatch? = null
        /**
         * Reset to null at the start of each request, so a completed wait that stored no tip
         * returns null rather than a tip from an earlier request.
         */
        @Volatile
        private var tipResultCents: Long? = null
        
        // Callback to show signature UI
        var signatureRequestCallback: (() -> Unit)? = null
        /**
         * Holds the latch of the signature request in progress, or null when none is waiting;
         * volatile for the same cross-thread visibility as tipLatch.
         */
        @Volatile
        private var signatureLatch: java.util.concurrent.CountDownLatch? = null
        /**
         * Reset to null at the start of each signature request, so a value from an earlier request
         * is never returned.
         */
        @Volatile
        private var signatureResult: String? = null
    }
    
    /**
     * Posts a high-priority notification whose tap and action button both open MainActivity with
     * the amount as extras. Any exception is logged and swallowed, so the caller goes on to wait
     * either way.
     */
    private fun showPaymentNotification(amount: Float) {
        try {
            // Create intent to open KwickNFC app
            val openAppIntent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP
                // together with SINGLE_TOP reuses a running MainActivity, which then receives this
                // intent through onNewIntent instead of being recreated.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                       Intent.FLAG_ACTIVITY_CLEAR_TOP or
                       Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Add extras to indicate this is from payment notification
                putExtra("PAYMENT_REQUESTED", true)
                // Stored as a Float extra in dollars, so the receiver must read it with
                // getFloatExtra.
                putExtra("PAYMENT_AMOUNT", amount)
                putExtra("AUTO_SWITCHED", false)
            }
            
            // showTransactionNotification also uses request code 0 with the same MainActivity
            // component. Intent equality ignores extras, so FLAG_UPDATE_CURRENT makes the newest
            // notification's extras replace those held by any earlier pending intent.
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            val pendingIntent = PendingIntent.getActivity(
                this, 
                0, 
                openAppIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Notification ID derived from the payment amount
            val notificationId = (1001 + (amount * 100).toInt()) % 10000
            
            // The ID above is the amount in cents plus 1001, modulo 10000. For example, 12.34
            // gives 1234 + 1001 = 2235, while 100.00 gives 11001 % 10000 = 1001. Different amounts
            // can therefore share an ID, and a later notification replaces the earlier one.
            val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("💳 Payment Required")
                .setContentText("Complete payment of $${String.format("%.2f", amount)}")
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText("Payment request for $${String.format("%.2f", amount)}\n\nTap to open KwickNFC and complete the payment.\nYou'll be returned to your previous app afterward."))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .addAction(R.mipmap.ic_launcher, "PAY $${String.format("%.2f", amount)}", pendingIntent)
                .build()
            
            // Use the system service directly
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Goes through the platform NotificationManager without an areNotificationsEnabled
            // check; notify is skipped if the system returns no manager.
            notificationManager?.notify(notificationId, notification)
            
            Log.d(TAG, "Payment notification sent for amount: $amount (ID: $notificationId)")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show payment notification: ${e.message}")
        }
    }
    
    /**
     * Blocks the calling thread for up to 120 seconds, polling once a second. It returns the first
     * of three outcomes: a result placed in pendingTransactionResult, the result of processing the
     * transaction itself once the app is in the foreground, or a timeout error. Every exit clears
     * the pending state and the notifications.
     */
    private fun waitForTransactionCompletion(transactionData: TransactionData): String {
        Log.d(TAG, "Waiting for transaction completion - Type: ${transactionData.transType}, Original ID: ${transactionData.originalTransactionId}")
        
        // Set up the pending transaction
        pendingTransactionData = transactionData
        
        val startTime = System.currentTimeMillis()
        // 120000 ms with a 1000 ms sleep gives roughly 120 checks before the timeout path is
        // taken.
        val maxWaitTime = 120000L // 120 seconds in milliseconds
        
        // Poll for completion (this will block until transaction is completed or timeout)
        while (System.currentTimeMillis() - startTime < maxWaitTime) {
            // Check if transaction completed
            pendingTransactionResult?.let { result ->
                Log.d(TAG, "Transaction completed with result: $result")
                // Cleared before returning so the next request does not start with a stale result
                // or stale data.
                clearPendingTransaction()
                return result
            }
            
            // Check if app came back to foreground (MainActivity might have been opened)
            if (isAppInForeground() && pendingTransactionData != null) {
                Log.d(TAG, "App came to foreground, processing transaction")
                // The transaction runs on this same blocked thread, so the wait ends only when the
                // terminal call returns, however long that takes past the 120-second window.
                val result = processTransactionDirectly(transactionData)
                clearPendingTransaction()
                return result
            }
            
            try {
                Thread.sleep(1000) // Check every second
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that catching the exception cleared, then leaves the
                // loop. An interrupt is therefore reported with the same timeout error as an
                // expired wait.
                Thread.currentThread().interrupt()
                break
            }
        }
        
        Log.w(TAG, "Transaction request timed out after ${maxWaitTime}ms")
        clearPendingTransaction()
        
        return buildErrorResponseAndSwitchBack("Time out. Try again.")
    }
    
    /**
     * Routes the wait loop's foreground path through the same terminal call that
     * processServiceTransaction uses when it can process directly.
     */
    private fun processTransactionDirectly(transactionData: TransactionData): String {
        // Process the WeldaRia transaction
        return connectTerminalAndProcessTransaction(transactionData)
    }
    
    /**
     * Resets both transaction fields and removes the payment notifications; called on every exit
     * from waitForTransactionCompletion.
     */
    private fun clearPendingTransaction() {
        pendingTransactionData = null
        pendingTransactionResult = null
        
        // Clear all transaction notifications
        clearPaymentNotifications()
    }
    
    /**
     * Logs and delegates to processPurchaseWithTerminal with a terminal that is expected to be
     * connected already.
     */
    private fun executePurchaseWithTerminal(terminal: Terminal, amount: Float): String {
        Log.d(TAG, "Executing payment with connected terminal, amount: $amount")
        
        // Now execute the WeldaRia purchase
        return processPurchaseWithTerminal(terminal, amount)
    }
    
    /**
     * Chooses how to run a purchase from the app's visibility. In the foreground it processes at
     * once. In the background it settles previousAppPackage, requires notifications to be enabled,
     * and tries switchToPaymentApp; if the switch fails, it falls back to a notification and a
     * blocking wait.
     */
    private fun processServicePurchase(amount: Float): String {
        Log.d(TAG, "======= PROCESSING PAYMENT REQUEST =======")
        Log.d(TAG, "Processing payment request for amount: $amount")
        Log.d(TAG, "Current previousAppPackage at start: $previousAppPackage")
        
        // Check if our app is in the foreground
        if (!isAppInForeground()) {
            Log.d(TAG, "App is in background, attempting automatic switch to payment app")
            
            // Small delay
            Thread.sleep(100)
            
            // Capture current foreground app before switching
            // First check if we already have it from socket request
            if (previousAppPackage == null || previousAppPackage == packageName) {
                // Only a null value or this app's own package counts as having no return target,
                // and then the current foreground app is looked up; any other value is kept as
                // given.
                previousAppPackage = getCurrentForegroundApp()
                Log.d(TAG, "getCurrentForegroundApp returned: $previousAppPackage")
                
                // If we couldn't detect it, use the default POS app
                if (previousAppPackage == null) {
                    // Second fallback when the foreground app cannot be determined; the result may
                    // itself still be null.
                    previousAppPackage = getDefaultPosApp()
                    Log.d(TAG, "Using default POS app: $previousAppPackage")
                }
            } else {
                Log.d(TAG, "Already have previousAppPackage from socket data: $previousAppPackage")
            }
            
            // Final override - force ObvoRia if it's installed
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent. Reaching
                // the next line therefore means the package is installed, and it replaces whatever
                // was chosen above, including a value supplied with the request.
                packageManager.getPackageInfo("com.obvoria.android", 0)
                previousAppPackage = "com.obvoria.android"
                Log.d(TAG, "*** FORCE OVERRIDE: ObvoRia is installed, using it as target app ***")
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d(TAG, "ObvoRia not installed, keeping previous detection: $previousAppPackage")
            }
            
            Log.d(TAG, "Final captured previous app: $previousAppPackage")
            
            // First check if notifications are enabled
            val notificationManager = NotificationManagerCompat.from(this)
            // Checked before switching because the fallback path relies on a notification the user
            // can see; when notifications are disabled the request fails at once with an error
            // response.
            if (!notificationManager.areNotificationsEnabled()) {
                Log.e(TAG, "Cannot process payment: Notifications are disabled for KwickNFC")
                return buildErrorResponseAndSwitchBack("Enable notifications for KwickNFC in Android Settings to process payments")
            }
            
            // Try the automatic switch first
            val switched = switchToPaymentApp()
            
            // After a successful switch the code pauses 500 ms before the terminal call, giving
            // the activity brought forward time to start.
            if (switched) {
                Log.d(TAG, "Successfully switched to payment app, proceeding with payment")
                // Small delay before processing
                Thread.sleep(500)
                return connectTerminalAndProcessPurchase(amount)
            } else {
                Log.d(TAG, "Automatic switch failed - Android 11 security restrictions prevent background app switching")
                Log.d(TAG, "Falling back to enhanced notification approach")
                
                // Fall back to a notification and wait for the user
                showPurchaseNotificationAndWait(amount)
                // showPurchaseNotificationAndWait has already run; this call then blocks for up to
                // 120 seconds for the result.
                return waitForPurchaseCompletion(amount)
            }
        }
        
        // If we're already in the foreground, proceed with payment
        Log.d(TAG, "App is in foreground, proceeding with payment")
        // In the foreground case no package is captured and notifications are not checked.
        return connectTerminalAndProcessPurchase(amount)
    }
    
    /**
     * Follows the same flow as processServicePurchase, except when the switch fails. Then only
     * some transaction types fall back to a notification and a wait, and every other type returns
     * an error at once.
     */
    private fun processServiceTransaction(transactionData: TransactionData): String {
        Log.d(TAG, "======= PROCESSING TRANSACTION REQUEST =======")
        Log.d(TAG, "Processing ${transactionData.transType} transaction for amount: ${transactionData.amount}")
        Log.d(TAG, "Transaction UUID: ${transactionData.transactionUUID}")
        Log.d(TAG, "Current previousAppPackage at start: $previousAppPackage")
        
        // Check if our app is in the foreground
        if (!isAppInForeground()) {
            Log.d(TAG, "App is in background, attempting automatic switch to payment app")
            
            // Small delay
            Thread.sleep(100)
            
            // Capture current foreground app before switching
            // First check if we already have it from socket request
            if (previousAppPackage == null || previousAppPackage == packageName) {
                // Same detection order as in processServicePurchase: the foreground app first,
                // then the default POS app, then the override below.
                previousAppPackage = getCurrentForegroundApp()
                Log.d(TAG, "getCurrentForegroundApp returned: $previousAppPackage")
                
                // If we couldn't detect it, use the default POS app
                if (previousAppPackage == null) {
                    previousAppPackage = getDefaultPosApp()
                    Log.d(TAG, "Using default POS app: $previousAppPackage")
                }
            } else {
                Log.d(TAG, "Already have previousAppPackage from socket data: $previousAppPackage")
            }
            
            // Final override - force ObvoRia if it's installed
            try {
                // An installed com.obvoria.android package overrides every earlier detection,
                // exactly as in the purchase path.
                packageManager.getPackageInfo("com.obvoria.android", 0)
                previousAppPackage = "com.obvoria.android"
                Log.d(TAG, "*** FORCE OVERRIDE: ObvoRia is installed, using it as target app ***")
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d(TAG, "ObvoRia not installed, keeping previous detection: $previousAppPackage")
            }
            
            Log.d(TAG, "Final captured previous app: $previousAppPackage")
            
            // First check if notifications are enabled
            val notificationManager = NotificationManagerCompat.from(this)
            // An error is returned here before any switch is attempted, so the fallback
            // notification is never posted while notifications are off.
            if (!notificationManager.areNotificationsEnabled()) {
                Log.e(TAG, "Cannot process transaction: Notifications are disabled for KwickNFC")
                return buildErrorResponseAndSwitchBack("Enable notifications for KwickNFC in Android Settings to process transactions")
            }
            
            // Try the automatic switch first
            val switched = switchToPaymentApp()
            
            if (switched) {
                Log.d(TAG, "Successfully switched to payment app, proceeding with transaction")
                // Small delay before processing
                Thread.sleep(500)
                return connectTerminalAndProcessTransaction(transactionData)
            } else {
                Log.d(TAG, "Automatic switch failed - Android 11 security restrictions prevent background app switching")
                
                // For transactions that don't require completion notifications, fail immediately
                if (transactionData.transType != "16" && transactionData.transType != "06" && 
                    transactionData.transType != "03" && transactionData.transType != "04" && 
                    transactionData.transType != "07" && 
                    !listOf("17", "18", "19").contains(transactionData.transType)) {
                    // Every type except 03, 04, 06, 07 and 16 to 19 ends here. For example, a
                    // refund (type 02) returns this error, even though showTransactionNotification
                    // has a title for it.
                    return buildErrorResponseAndSwitchBack("Could not switch to payment app for transaction processing")
                }
                
                // The name is used only in the log line below. Every type that reaches this point
                // is in the list above, so the else branch is only a default.
                val transactionTypeName = when(transactionData.transType) {
                    "16" -> "Void/cancel"
                    "17", "18", "19" -> "Void/cancel"
                    "06" -> "Tip adjust"
                    "03" -> "Authorization"
                    "04" -> "Capture"
                    "07" -> "Increment"
                    else -> "Void/cancel"
                }
                
                Log.d(TAG, "$transactionTypeName transaction - showing notification and waiting for user")
                
                // Show notification for transaction completion
                showTransactionNotification(transactionData)
                // Blocks for up to 120 seconds; returns the result, the outcome of processing once
                // the app is in the foreground, or a timeout error.
                return waitForTransactionCompletion(transactionData)
            }
        }
        
        // If we're already in the foreground, proceed with transaction
        Log.d(TAG, "App is in foreground, proceeding with transaction")
        return connectTerminalAndProcessTransaction(transactionData)
    }

    /**
     * Builds a notification with a title and body that depend on the type. The body shows the
     * amount for types 03, 04, 06 and 07, plus the first eight characters of the original or
     * authorization ID where one applies. The intent tapped carries the type and the original ID
     * to MainActivity.
     */
    private fun showTransactionNotification(transactionData: TransactionData) {
        try {
            val transactionTypeName = when(transactionData.transType) {
                "02" -> "Refund"
                "03" -> "Authorization"
                "04" -> "Capture"
                "06" -> "Tip Adjust"
                "07" -> "Increment"
                "16", "17", "18", "19" -> "Void/Cancel"
                else -> "Transaction"
            }
            
            val amountDisplay = if (transactionData.amount > 0) "$${String.format("%.2f", transactionData.amount / 100.0)}" else ""
            
            // Create intent to open KwickNFC app
            val openAppIntent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                       Intent.FLAG_ACTIVITY_CLEAR_TOP or
                       Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Add extras to indicate this is from transaction notification
                putExtra("TRANSACTION_REQUESTED", true)
                putExtra("TRANSACTION_TYPE", transactionData.transType)
                // Only the original transaction ID is passed, and it may be null; the intent
                // carries no amount.
                putExtra("TRANSACTION_DATA", transactionData.originalTransactionId)
                putExtra("AUTO_SWITCHED", false)
            }
            
            val pendingIntent = PendingIntent.getActivity(
                this, 
                0, 
                openAppIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Notification ID derived from the transaction type
            val notificationId = 2001 + transactionData.transType.hashCode()
            
            // The ID above adds the type string's hashCode to 2001. For "16", '1' is 49 and '6' is
            // 54, so 49 × 31 + 54 = 1573 and the ID is 3574. Repeated requests of the same type
            // reuse the ID and replace each other.
            val contentText = "Process $transactionTypeName for transaction"
            
            // Here the amount is in cents, unlike the Float dollars in showPaymentNotification, so
            // 1250 formats as 12.50.
            val formattedAmount = String.format("%.2f", transactionData.amount / 100.0)
            
            // setDefaults(DEFAULT_ALL) adds the default sound, vibration and lights, which the
            // payment notification does not request.
            val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("🔄 $transactionTypeName Required")
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(when(transactionData.transType) {
                        "03" -> "$transactionTypeName request received.\nAmount: $$formattedAmount\n\nTap to open KwickNFC and complete the $transactionTypeName."
                        "04" -> "$transactionTypeName request received.\nAuthorization ID: ${transactionData.authorizationUuid?.take(8)}...\nAmount: $$formattedAmount\n\nTap to open KwickNFC and complete the $transactionTypeName."
                        "06" -> "$transactionTypeName request received.\nOriginal transaction: ${transactionData.originalTransactionId?.take(8)}...\nTip amount: $$formattedAmount\n\nTap to open KwickNFC and complete the $transactionTypeName."
                        "07" -> "$transactionTypeName request received.\nAuthorization ID: ${transactionData.authorizationUuid?.take(8)}...\nIncrement amount: $$formattedAmount\n\nTap to open KwickNFC and complete the $transactionTypeName."
                        else -> "$transactionTypeName request received.\nOriginal transaction: ${transactionData.originalTransactionId?.take(8)}...\n\nTap to open KwickNFC and complete the $transactionTypeName."
                    }))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()
            
            // Use NotificationManagerCompat
            val notificationManager = NotificationManagerCompat.from(this)
            // Checked so that a disabled state is logged instead of posting a notification the
            // system would not show.
            val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
            
            if (areNotificationsEnabled) {
                notificationManager.notify(notificationId, notification)
            } else {
                Log.w(TAG, "Notifications are disabled - cannot show transaction notification")
            }
            
            Log.d(TAG, "Transaction notification sent for $transactionTypeName (ID: $notificationId)")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show transaction notification: ${e.message}")
        }
    }
    
    /**
     * Polls once a second for up to 120 seconds. It returns a result placed in
     * pendingPurchaseResult, or processes the purchase itself once the app is in the foreground,
     * or returns a timeout error. Every exit clears the pending state and the notifications.
     */
    private fun waitForPurchaseCompletion(amount: Float): String {
        Log.d(TAG, "Waiting for payment completion for amount: $amount")
        
        // Set up the pending purchase
        pendingPurchaseRequest = PendingPurchaseRequest(
            amount,
            System.currentTimeMillis()
        )
        
        // pendingPurchaseRequest, set just above with the amount and start time, must stay
        // non-null for the foreground branch below to run.
        val startTime = System.currentTimeMillis()
        val maxWaitTime = 120000L // 120 seconds in milliseconds
        
        // Poll for completion (this will block until payment is completed or timeout)
        while (System.currentTimeMillis() - startTime < maxWaitTime) {
            
            // Check if payment completed
            pendingPurchaseResult?.let { result ->
                Log.d(TAG, "Payment completed with result: $result")
                clearPendingPurchase()
                return result
            }
            
            // Check if app came to foreground (MainActivity might have been opened)
            if (isAppInForeground() && pendingPurchaseRequest != null) {
                Log.d(TAG, "App came to foreground, processing payment")
                // The amount charged is this method's parameter, not the copy stored in
                // pendingPurchaseRequest.
                val result = processPurchaseDirectly(amount)
                clearPendingPurchase()
                return result
            }
            
            try {
                Thread.sleep(1000) // Check every second
            } catch (e: InterruptedException) {
                // Restores the interrupt flag and leaves the loop, so an interrupt ends in the
                // same timeout error response.
                Thread.currentThread().interrupt()
                break
            }
        }
        
        Log.w(TAG, "Payment request timed out after ${maxWaitTime}ms")
        clearPendingPurchase()
        
        return buildErrorResponseAndSwitchBack("Time out. Try again.")
    }
    
    /**
     * Routes the wait loop's foreground path through the same terminal call that
     * processServicePurchase uses directly.
     */
    private fun processPurchaseDirectly(amount: Float): String {
        // Process the WeldaRia payment
        return connectTerminalAndProcessPurchase(amount)
    }
    
    /**
     * Resets both purchase fields and removes the payment notifications; called on every exit from
     * waitForPurchaseCompletion.
     */
    private fun clearPendingPurchase() {
        pendingPurchaseRequest = null
        pendingPurchaseResult = null
        
        // Clear all payment notifications
        clearPaymentNotifications()
    }
    
    // Asks the UI for a tip and waits up to 120 seconds; null on timeout
    private fun showTipAndWait(baseCents: Long): Long? {
        // A fresh single-count latch is created for each request and published through tipLatch
        // before the callback fires, so it is in place before the UI is asked.
        val latch = CountDownLatch(1)
        tipLatch = latch
        tipResultCents = null
        Log.d(TAG, "Requesting tip for base $baseCents cents")
        
        // If no callback is registered, nothing is shown and the call waits the full 120 seconds
        // unless the latch is counted down some other way.
        tipRequestCallback?.invoke(baseCents)
        
        // await returns false on timeout. An interrupt throws InterruptedException to the caller,
        // which skips the reset of tipLatch below.
        val completed = latch.await(120, TimeUnit.SECONDS)
        tipLatch = null
        // A completed wait can still return null if the latch was counted down before a tip was
        // stored.
        return if (completed) tipResultCents else null
    }
    
    // Asks the UI for a signature and waits up to 120 seconds; null on timeout
    private fun showSignatureAndWait(): String? {
        val latch = CountDownLatch(1)
        signatureLatch = latch
        signatureResult = null
        Log.d(TAG, "Requesting signature")
        
        // Bring the app to the front before asking for the signature
        if (!isAppInForeground()) {
            // Whether or not the switch succeeds, the code sleeps 900 ms and then asks for the
            // signature. An interrupt during the sleep only restores the flag and carries on.
            switchToPaymentApp()
            try {
                Thread.sleep(900)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        
        // The callback is invoked only after the foreground attempt, so the signature UI is
        // requested with the app brought forward where possible.
        signatureRequestCallback?.invoke()
        
        // Returns false after 120 seconds. As with the tip wait, an interrupt propagates to the
        // caller without signatureLatch being reset.
        val completed = latch.await(120, TimeUnit.SECONDS)
        signatureLatch = null
        // On timeout the result is null even if a signature was stored just after the deadline.
        return if (completed) signatureResult else null
    }
}
