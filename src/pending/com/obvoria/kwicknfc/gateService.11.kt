/*
 * Runs as an Android Service whose companion object holds the running instance, so UI code can
 * register callbacks, hand back tip and signature results, and build response strings without a
 * direct reference to the service. When no instance is set, the static helpers return plain
 * fallback strings. Transaction-to-intent id pairs are stored in a private SharedPreferences file
 * as a value key plus a timestamp key. On load, only entries younger than seven days go into an
 * in-memory map, and a separate pass prunes the older ones. CallHome sends a GET request with the
 * device report, retrying until it succeeds or the attempts run out, and returns the response body
 * or a fixed failure JSON.
 */
package com.obvoria.kwicknfc

import android.app.Service
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch

// Members of gateService declared elsewhere in the class and used here:
//   fun showReturnToPosAppNotification()
//   fun clearPaymentNotifications()
//   private fun buildErrorResponse(errorMessage: String): String?
//   fun buildAbortedResponse(reason: String): String?
//   private fun buildDeviceOfflineResponse(): String?
//   fun transformWeldaRiaPurchaseResponse(transactionResponse: PurchaseResponse, lastTransaction: TransactionResponse?, amountInCents: Long, ...): String?
//     (its last three parameters have default values)
//   class TransactionData
class gateService : Service() {

    /**
     * Read through hasPendingPurchase and getPendingPurchaseAmount; a non-null value is what makes
     * a purchase count as pending.
     */
    private var pendingPurchaseRequest: PendingPurchaseRequest? = null
    /**
     * Written by notifyPaymentCompletion with the raw result string before the return notification
     * is scheduled.
     */
    private var pendingPurchaseResult: String? = null
    /**
     * Exposed through hasPendingTransaction and getPendingTransactionData; null means nothing is
     * pending.
     */
    private var pendingTransactionData: TransactionData? = null


    /**
     * Every helper below reads currentInstance at call time, so while it is null they fall back to
     * null, false, a no-op or a fixed string instead of reaching a service.
     */
    companion object {
        private var currentInstance: gateService? = null
        
        // Signature callback for UI to submit signature data
        @Volatile private var signatureResult: String? = null
        /**
         * submitSignature counts this latch down, so a thread blocked on it can resume and read
         * signatureResult; with no latch set, the value is only stored. Both fields are volatile
         * so a value written on the UI thread is seen by the waiting thread.
         */
        @Volatile private var signatureLatch: java.util.concurrent.CountDownLatch? = null
        
        // Callback to request a signature
        private var signatureRequestCallback: (() -> Unit)? = null
        
        // In-memory mapping, populated from SharedPreferences
        internal val transactionToIntentMap = mutableMapOf<String, String>()
        
        // Transaction status callback interface for real-time UI updates
        interface TransactionStatusCallback {
            // Receives the short display text chosen in notifyTransactionResult, not the full
            // response string.
            fun onTransactionResult(result: String, isSuccess: Boolean)
        }
        
        /**
         * Only one listener is held; each set call replaces the previous one, and passing null
         * detaches it.
         */
        private var transactionStatusCallback: TransactionStatusCallback? = null
        
        // Tip callback for WeldaRia tipping functionality
        @Volatile private var tipResultCents: Long? = null
        /**
         * Works the same way as the signature latch: submitTipResult stores the tip (null allowed)
         * and then releases whichever thread waits on this latch.
         */
        @Volatile private var tipLatch: java.util.concurrent.CountDownLatch? = null
        /**
         * Only one handler is kept; each call to setTipRequestCallback replaces it.
         */
        private var tipRequestCallback: ((Long) -> Unit)? = null
        
        // Transaction start callback
        private var transactionStartCallback: ((String) -> Unit)? = null
        
        // Transaction abort callback
        private var transactionAbortCallback: (() -> Unit)? = null
        
        fun setTransactionStatusCallback(callback: TransactionStatusCallback?) {
            transactionStatusCallback = callback
        }
        
        fun setTipRequestCallback(callback: ((Long) -> Unit)?) {
            tipRequestCallback = callback
        }
        
        fun setSignatureRequestCallback(callback: (() -> Unit)?) {
            signatureRequestCallback = callback
        }
        
        /**
         * The value is stored before countDown, so a thread released by the latch reads the new
         * tip rather than a stale one.
         */
        fun submitTipResult(tipCents: Long?) {
            tipResultCents = tipCents
            tipLatch?.countDown()
        }
        
        /**
         * Keeps the same order as submitTipResult: store the data first, then release the waiter.
         */
        fun submitSignature(signData: String?) {
            signatureResult = signData
            signatureLatch?.countDown()
        }
        
        fun setTransactionStartCallback(callback: ((String) -> Unit)?) {
            transactionStartCallback = callback
        }
        
        fun setTransactionAbortCallback(callback: (() -> Unit)?) {
            transactionAbortCallback = callback
        }

        /**
         * A non-null displayMessage wins. Otherwise extractSimpleMessage picks a generic text.
         * Nothing happens if no status callback is registered.
         */
        private fun notifyTransactionResult(fullResponse: String, isSuccess: Boolean, displayMessage: String? = null) {

            // Use provided displayMessage if available, otherwise extract simple message for UI display
            val simpleMessage = displayMessage ?: extractSimpleMessage(fullResponse, isSuccess)
            transactionStatusCallback?.onTransactionResult(simpleMessage, isSuccess)
        }
        
        /**
         * Only the flag matters; fullResponse is never inspected, so every success shows the same
         * text and every failure shows the same text.
         */
        private fun extractSimpleMessage(fullResponse: String, isSuccess: Boolean): String {

            return when {
                isSuccess -> {
                    "Transaction Completed"
                }
                else -> {
                    "Transaction Failed"
                }
            }
        }
        
        /**
         * Does nothing when no start callback is registered.
         */
        private fun notifyTransactionStart(transactionType: String) {
            transactionStartCallback?.invoke(transactionType)
        }
        
        /**
         * Does nothing when no abort callback is registered; it is internal so other classes in
         * the module can trigger it.
         */
        internal fun notifyTransactionAbort() {
            transactionAbortCallback?.invoke()
        }
        
        /**
         * With no running instance, this only logs a warning. Otherwise it stores the result,
         * clears payment notifications on the calling thread, and starts a new thread that shows
         * the return notification one second later, so the caller is never blocked by the delay.
         */
        fun notifyPaymentCompletion(result: String) {
            Log.d("gateService xxx", "notifyPaymentCompletion called with result: $result")
            Log.d("gateService xxx", "currentInstance is null: ${currentInstance == null}")
            currentInstance?.let { service ->
                // Store the payment result
                service.pendingPurchaseResult = result
                Log.d("gateService xxx", "Payment completion notified with result: $result")
                
                // Clear any payment-related notifications first
                service.clearPaymentNotifications()
                
                // Show the return notification after a short delay
                Thread {
                    try {
                        Thread.sleep(1000) // 1 second delay
                        Log.d("gateService xxx", "About to show return notification")
                        service.showReturnToPosAppNotification()
                    } catch (e: InterruptedException) {
                        // An interrupt during the sleep skips the notification, and the interrupt
                        // flag is set again so it is not lost.
                        Thread.currentThread().interrupt()
                    }
                }.start()
            } ?: Log.w("gateService xxx", "Cannot notify payment completion - service instance is null")
        }
        
        /**
         * Returns false both when no request is pending and when no service is running, so callers
         * cannot tell these cases apart.
         */
        fun hasPendingPurchase(): Boolean {
            return currentInstance?.pendingPurchaseRequest != null
        }
        
        /**
         * Null when the service is missing or when it has no pending request.
         */
        fun getPendingPurchaseAmount(): Float? {
            return currentInstance?.pendingPurchaseRequest?.amount
        }
        
        /**
         * Whether the running service has pending transaction data
         */
        fun hasPendingTransaction(): Boolean {
            return currentInstance?.pendingTransactionData != null
        }
        
        /**
         * Get the pending transaction data
         */
        fun getPendingTransactionData(): TransactionData? {
            return currentInstance?.pendingTransactionData
        }
        
        /**
         * Transform WeldaRia response using the running service instance
         */
        fun transformWeldaRiaResponseStatic(transactionResponse: PurchaseResponse, amountInCents: Long): String {
            // Passes the response's lastTransaction as the transaction argument and leaves the
            // trailing defaulted parameters at their defaults. The fallback string also covers the
            // case where the instance method itself returns null, because the Elvis operator
            // applies to the result of run.
            return currentInstance?.run {
                transformWeldaRiaPurchaseResponse(transactionResponse, transactionResponse.lastTransaction, amountInCents)
            } ?: "ERROR: Service not available"
        }
        
        /**
         * Build error response using the running service instance
         */
        fun buildErrorResponseStatic(errorMessage: String): String {
            // Without a service, buildErrorResponseStatic("timeout") returns "ERROR: timeout"; a
            // null result from the instance method gives the same fallback.
            return currentInstance?.run {
                buildErrorResponse(errorMessage)
            } ?: "ERROR: $errorMessage"
        }
        
        /**
         * Build aborted response using the running service instance
         */
        fun buildAbortedResponseStatic(reason: String): String {
            // Falls back to "ABORTED: " plus the reason, whether the service is missing or the
            // instance method returns null.
            return currentInstance?.run {
                buildAbortedResponse(reason)
            } ?: "ABORTED: $reason"
        }
        
        /**
         * Build device offline response using the running service instance
         */
        fun buildDeviceOfflineResponseStatic(): String {
            // Returns the fixed offline text when no instance exists or when the instance method
            // returns null.
            return currentInstance?.run {
                buildDeviceOfflineResponse()
            } ?: "ERROR: Device offline"
        }
    }

    /**
     * Writes two keys per transaction: txn_ plus the id holds the intent id, and ts_ plus the id
     * holds the save time in milliseconds. Both loading and cleanup depend on this pair. A null
     * transactionUuid becomes the text "null" in the keys through the string template. This method
     * does not update transactionToIntentMap. apply writes asynchronously, and any exception is
     * only logged.
     */
    internal fun saveTransactionMapping(transactionUuid: String?, intentUuid: String?) {
        try {
            val editor = getSharedPreferences("KwickNFC_Transactions", Context.MODE_PRIVATE).edit()
            editor.putString("txn_$transactionUuid", intentUuid)
            editor.putLong("ts_$transactionUuid", System.currentTimeMillis())
            editor.apply()
            Log.d("gateService xxx", "Saved mapping to SharedPreferences: $transactionUuid -> $intentUuid")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error saving transaction mapping: ${e.message}")
        }
    }

    /**
     * Walks a snapshot of every entry, queues removals on one editor, and applies them once at the
     * end. A txn_ entry whose value is not a String is skipped and left in place. For example, an
     * entry saved three days ago has an age of 259200000, below the limit, so it is loaded and
     * logged as 72h.
     */
    private fun loadTransactionMappings() {
        try {
            val prefs: SharedPreferences = getSharedPreferences("KwickNFC_Transactions", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val now = System.currentTimeMillis()
            var loadedCount = 0
            var expiredCount = 0
            for ((key, value) in prefs.all) {
                if (key.startsWith("txn_")) {
                    val transactionUuid = key.removePrefix("txn_")
                    val intentUuid = value as? String
                    if (intentUuid != null) {
                        // A missing ts_ key reads as 0, which fails the timestamp check, so the
                        // mapping counts as expired and is deleted.
                        val timestamp = prefs.getLong("ts_$transactionUuid", 0L)
                        val age = now - timestamp
                        // Mappings younger than 7 days are kept, older ones are removed
                        if (timestamp > 0L && age < 604800000L) {
                            transactionToIntentMap[transactionUuid] = intentUuid
                            loadedCount++
                            Log.d("gateService xxx",
                                "Loaded mapping: $transactionUuid -> $intentUuid (age: ${age / 3600000}h)")
                        } else {
                            // Both keys of the pair are removed so no orphan timestamp is left
                            // behind.
                            editor.remove(key)
                            editor.remove("ts_$transactionUuid")
                            expiredCount++
                            Log.d("gateService xxx",
                                "Removed expired mapping: $transactionUuid (age: ${age / 86400000} days)")
                        }
                    }
                }
            }
            editor.apply()
            Log.d("gateService xxx", "Transaction mappings loaded: $loadedCount valid, $expiredCount expired and removed")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error loading transaction mappings: ${e.message}")
        }
    }

    /**
     * This pass is driven by ts_ keys, so a txn_ entry with no timestamp is left alone here, while
     * loadTransactionMappings deletes it. It also removes expired ids from transactionToIntentMap,
     * so in-memory lookups stop matching them too.
     */
    private fun cleanupOldMappings() {
        try {
            val prefs: SharedPreferences = getSharedPreferences("KwickNFC_Transactions", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val now = System.currentTimeMillis()
            var removedCount = 0
            for (key in prefs.all.keys) {
                if (key.startsWith("ts_")) {
                    val transactionUuid = key.removePrefix("ts_")
                    val timestamp = prefs.getLong(key, 0L)
                    val age = now - timestamp
                    // Remove mappings that are 7 days old or older
                    if (timestamp > 0L && age >= 604800000L) {
                        editor.remove("txn_$transactionUuid")
                        editor.remove(key)
                        transactionToIntentMap.remove(transactionUuid)
                        removedCount++
                        Log.d("gateService xxx",
                            "Cleaned up mapping for $transactionUuid (age: ${age / 86400000} days)")
                    }
                }
            }
            editor.apply()
            if (removedCount > 0) {
                Log.d("gateService xxx", "Cleanup complete: removed $removedCount old mappings")
            }
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error cleaning up old mappings: ${e.message}")
        }
    }

    /**
     * Returns the message unchanged.
     */
    private fun replaceMsgResponse(msg: String): String {
        return msg
    }
    
    inner class CallHome : AsyncTask<String?, String?, String?>() {

        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on the AsyncTask background thread, because the IP lookup and the network calls
         * block. It returns the body of the first 200 response, or, if every attempt fails, a JSON
         * string with action set to failed and the device id as sn.
         */
        protected override fun doInBackground(vararg params: String?): String {
            val ip = NetworkInfoManager.getPublicIPAddressSync()
            val deviceId = DeviceIdManager.getShortDeviceId(this@gateService)
            val deviceInfo = DeviceIdManager.getDeviceInfo()
            
            var res = ""
            // These two stay empty and are used only to fill the fallback JSON.
            val thedate = ""
            val expdate = ""

            val OSVersion = Build.VERSION.RELEASE

            val header = "KwickNFC-$OSVersion"
            Log.d("gateService xxx", "run: 0: ***********callhome doInBackground header: $header")
            Log.d("gateService xxx", "run: 0: ***********callhome device info - sn: $deviceId, model: $deviceInfo")
            
            // The values are joined as they are, giving
            // sn=<id>&ip=<ip>&model=<info>&mid=mid&header=<header>.
            val qry: String = "sn=" + deviceId +
                    "&ip=" + ip +
                    "&model=" + deviceInfo +
                    "&mid=mid" +
                    "&header=" + header
            Log.d("gateService xxx", "run: 0: ***********callhome doInBackground query: $qry")

            val surl = "https://gate.example/gate.php?$qry"
            var responsereceived = false
            var retrycount = 0
            // Up to 6 attempts until a 200 response is received
            while ((!responsereceived && retrycount < 6) ) {
                retrycount += 1
                try {
                    Log.d("gateService xxx", "run: 0: ***********callhome xxx6 doInBackground surl276: " + surl)
                    val cookrepsonse = URL(surl)
                    val ucon: HttpURLConnection =
                        cookrepsonse.openConnection() as HttpURLConnection
                    ucon.setRequestMethod("GET")

                    val responseCode = ucon.getResponseCode()
                    Log.d("gateService xxx", "run: responseCode: $responseCode")
                    Log.d("gateService xxx", "run: 0: ***********callhome xxx6 doInBackground responseCode287: " + responseCode)


                    if (responseCode == 200) {
                        Log.d("gateService xxx", "run: 0: ***********callhome xxx6 doInBackground " + "responseCode: 290" + "OK")
                        responsereceived = true

                        val reader =
                            BufferedReader(InputStreamReader(ucon.getInputStream()))
                        var inputLine: String?
                        val response = StringBuffer()

                        // readLine drops line breaks, so a body spread over several lines is
                        // joined into one string.
                        while ((reader.readLine()
                                .also { inputLine = it }) != null
                        ) {
                            response.append(inputLine)
                        }
                        reader.close()
                        Log.d("gateService xxx", "onCreate: response: xxx6$response")
                        res = response.toString()

                        Log.d(
                            "gateService xxx",
                            "onCreate: response: xxx6$response"
                        )
                        // The body is split on the quote-comma-quote sequence. Each piece then has
                        // all quotes removed and is split on colons, and the first two parts
                        // become key and value. For example, the middle piece exp":"5 becomes
                        // exp:5, which gives the key exp and the value 5.
                        val res2: Array<String> = response.toString().split("\",\"".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        Log.d("gateService xxx", "onCreate: CallHome onPostExecute response " + " xxx6 ok L: " + res2.size.toString())

                        val jsonmap = HashMap<String, String>()
                        var rr: Array<String>
                        for (i in res2.indices) {
                            res2[i] = res2[i].replace("\"","")
                            Log.d(
                                "gateService xxx",
                                "onCreate: CallHome onPostExecute response xxx6 ok i: $i:${res2[i]}"
                            )
                            rr =
                                res2[i].split(":".toRegex())
                                    .dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            jsonmap.put(rr[0], rr[1])
                        }
                        // A key that is absent from the map yields the text "null", because
                        // toString is called on the nullable lookup.
                        val ldate = jsonmap.get("ldate").toString()
                        val exp = jsonmap.get("exp").toString()
                        val trial = jsonmap.get("trial").toString()
                        val info = jsonmap.get("info").toString()
                        Log.d("gateService xxx", "run: 0: ***********callhome xxx6 doInBackground trial341: $trial")

                    } else {
                        Log.d(
                            "gateService xxx",
                            "onCreate: :xxx6 http response not ok code: $responseCode"
                        )
                    }
                } catch (e: Exception) {
                    Log.d("gateService xxx", "onCreate: :http response not ok$e")
                }
            }
            // Reached only after six failed attempts; the fallback keeps the device id but leaves
            // the other fields empty or unknown.
            if(!responsereceived){
                Log.d("gateService xxx", "connection ERROR, use saved info: ")
                res = "{\"action\":\"failed\"," +
                        "\"trial\":\"\"," +
                        "\"exp\":\"$expdate\"," +
                        "\"sn\":\"" + deviceId + "\"," +
                        "\"ldate\":\"$thedate\"," +
                        "\"good\":\"unknown\"," +
                        "\"info\":\"\"}"
                Log.d("gateService xxx", "doInBackground: resres$res")
            }
            Log.d("gateService xxx", "run: 0: ***********CallHome xxx6 doInBackground  res: " + res)
            return res
        }

    }

    /**
     * The amount is what getPendingPurchaseAmount returns; the data class gives value equality
     * over the amount and the timestamp.
     */
    data class PendingPurchaseRequest(
        val amount: Float,
        val timestamp: Long
    )
}
