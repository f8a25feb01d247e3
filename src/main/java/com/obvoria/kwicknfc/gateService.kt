/*
 * A started Android service that answers raw-socket HTTP requests from a POS on the network and
 * connects them to a WeldaRia terminal through the SDK. The service can report its version and
 * readiness, serve its event log, query WeldaRia intents, reject non-Pax requests, and kill its own
 * process for a restart test. The log and intent endpoints answer only loopback or the POS server
 * IP, and that IP is learned by logResponse after a successful T00 or B00 reply. Asynchronous SDK
 * listener callbacks are turned into blocking calls with a CountDownLatch, so the reply is written
 * on the calling thread. The companion holds process-wide state, such as the transaction-to-intent
 * map, UI callbacks and the tip and signature latches, which outlive any one service instance.
 */
package com.obvoria.kwicknfc

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.TerminalSDK
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class gateService : Service() {

    private val unsupportedTracker = UnsupportedTracker()

    // Coroutine scope on the main dispatcher with a supervisor job
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // The socket server's port 10009, closed in onDestroy.
    @Volatile
    private var posServerSocket: ServerSocket? = null

    /**
     * Companion state lasts as long as the process and is shared by every instance of the service,
     * so mappings recorded in one call are visible to later calls. It holds the running instance,
     * so UI code can register callbacks, hand back tip and signature results, and build response
     * strings without a direct reference to the service. When no instance is set, the static
     * helpers return plain fallback strings. Only one tip and one signature request can be
     * outstanding at a time; starting a new request overwrites the latch of the previous one.
     */
    companion object {
        const val TAG = "gateService xxx"
        const val NOTIFICATION_ID = 7
        private const val PAYMENT_REQUEST_NOTIFICATION_ID = 8
        private const val RETURN_NOTIFICATION_ID = 2
        private const val ENHANCED_PAYMENT_NOTIFICATION_ID = 9
        private const val URGENT_PAYMENT_NOTIFICATION_ID = 10
        private const val REQUEST_HEADER_TIMEOUT_MS = 10_000
        private const val MAPPING_RETENTION_DAYS = 7
        private const val PREFS_NAME = "KwickNFC_Transactions"
        private const val PREFS_MAPPING_PREFIX = "txn_"
        private const val PREFS_TIMESTAMP_PREFIX = "ts_"
        private const val TERMINAL_RECONNECT_POLL_MS = 250L
        /**
         * Upper bound for the reconnect poll, which gives about 80 checks at the 250 ms interval
         * used below.
         */
        private const val TERMINAL_RECONNECT_TIMEOUT_MS = 20_000L
        /**
         * Every notification here is posted on this channel, and on Android 8 and later a channel
         * must already be registered with the system for its notifications to appear.
         */
        private const val NOTIFICATION_CHANNEL_ID = "GateServiceChannel"

        /**
         * The socket server on port 10009 and CallHome start at the first start command; later
         * start commands (sticky restarts, MainActivity, boot) do not start them again until
         * onDestroy has closed the server.
         */
        private val processJobsStarted = AtomicBoolean(false)

        /**
         * Every helper below reads currentInstance at call time, so while it is null they fall back
         * to null, false, a no-op or a fixed string instead of reaching a service. It holds only the
         * most recently created service until onDestroy sets it back to null.
         */
        private var currentInstance: gateService? = null

        // @Volatile lets a write from one thread be seen by the others without locking.
        /**
         * Cache for the SDK from MainActivity
         * Thread-safe using @Volatile
         */
        @Volatile
        private var staticWeldariaSDK: TerminalSDK? = null

        // Transaction id -> WeldaRia intent id (ObvoRia transaction UUID -> intent UUID from SDK),
        // populated from SharedPreferences
        @JvmField
        internal val transactionToIntentMap: MutableMap<String, String> = LinkedHashMap()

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
        // Result from tip entry: amount in cents.
        /**
         * Reset to null at the start of each request, so a completed wait that stored no tip
         * returns null rather than a tip from an earlier request.
         */
        @Volatile private var tipResultCents: Long? = null
        /**
         * Works the same way as the signature latch: submitTipResult stores the tip (null allowed)
         * and then releases whichever thread waits on this latch. Holds the latch of the tip
         * request in progress, or null when none is waiting; volatile so a write on one thread is
         * seen by the thread blocked in showTipAndWait.
         */
        @Volatile private var tipLatch: java.util.concurrent.CountDownLatch? = null
        /**
         * Callback to show tip UI with the base amount in cents. Only one handler is kept; each
         * call to setTipRequestCallback replaces it.
         */
        private var tipRequestCallback: ((Long) -> Unit)? = null

        // Signature callback for UI to submit signature data
        /**
         * Reset to null at the start of each signature request, so a value from an earlier request
         * is never returned.
         */
        @Volatile private var signatureResult: String? = null
        /**
         * submitSignature counts this latch down, so a thread blocked on it can resume and read
         * signatureResult; with no latch set, the value is only stored. Both fields are volatile
         * so a value written on the UI thread is seen by the waiting thread.
         */
        @Volatile private var signatureLatch: java.util.concurrent.CountDownLatch? = null

        // Callback to request a signature (show signature UI)
        private var signatureRequestCallback: (() -> Unit)? = null

        // Transaction start callback
        private var transactionStartCallback: ((String) -> Unit)? = null

        /**
         * Transaction abort callback. While it is null, clearPaymentNotifications cancels the
         * notifications and invokes nothing.
         */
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
        internal fun notifyTransactionResult(fullResponse: String, isSuccess: Boolean, displayMessage: String? = null) {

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
     * Expands bracketed hex tokens into their control characters. For example, "[02]A[1c]B[03]"
     * becomes STX, A, FS, B, ETX. The tokens never overlap, and a replacement never produces a
     * bracket, so the order of the replace calls does not change the result.
     */
    private fun replaceMsg(msg:String):String {

        var str = msg

        //[1c] => (0x1C) - Field Separator
        //[1d] => (0x1D) - Group Separator
        //[1f] => (0x1F) - Unit Separator
        //[1e] => (0x1E) - Record Separator
        //[02] = (0x02) - Start Text
        //[03] = (0x03) - End text
        //[05] = (0x05) - Enquiry

        str = str.replace(CH_STX,S_STX)
        str = str.replace(CH_ETX,S_ETX)
        str = str.replace(CH_FS,S_FS)
        str = str.replace(CH_US,S_US)
        str = str.replace(CH_ENQ,S_ENQ)
        str = str.replace(CH_GS,S_GS)
        str = str.replace(CH_RS,S_RS)

        return(str)
    }

    /**
     * Bracketed text forms of the framing characters. Each CH_ token maps to the S_ value with the
     * same suffix.
     */
    val CH_STX = "[02]"
    val CH_ETX = "[03]"
    val CH_ENQ = "[05]"
    val CH_FS = "[1c]"
    val CH_GS = "[1d]"
    val CH_US = "[1f]"
    val CH_RS = "[1e]"

    /**
     * Raw control characters. S_FS splits a message into fields, and S_US splits a field into
     * subfields.
     */
    val S_STX = "\u0002"
    val S_ETX = "\u0003"
    val S_ENQ = "\u0005"
    val S_FS = "\u001c"
    val S_GS = "\u001d"
    val S_US = "\u001f"
    val S_RS = "\u001e"

    /**
     * Per-purchase state: whether a tip or a signature was requested, the tip amount in cents, and
     * the table.
     */
    private var currentPurchaseTipRequested: Boolean = false
    private var currentPurchaseSignRequested: Boolean = false
    private var currentPurchaseTipCents: Long = 0
    private var currentPurchaseTable: String = ""

    // Track network status
    private var lastNetworkStatus: NetworkStatus? = null

    private var weldaria: TerminalSDK? = null
    /**
     * Assigned in onCreate, so startForegroundServiceNotification throws
     * UninitializedPropertyAccessException if it is called before onCreate has run.
     */
    private lateinit var networkConnectivityManager: NetworkConnectivityManager
    private var pendingPurchaseRequest: PendingPurchaseRequest? = null
    private var pendingPurchaseResult: String? = null
    private var pendingTransactionData: TransactionData? = null
    private var pendingTransactionResult: String? = null

    @JvmField
    internal var previousAppPackage: String? = null

    /**
     * Builds a one-line log summary. Any missing field becomes an empty string through getOrNull.
     * For example, fields ["a","b","01","1250[US]x","","R9"] give "cmd=T00 type=01 amount=1250
     * ref=R9 terminal=true sdk=true" when both handles are present.
     */
    private fun summarizeRequest(commandType: String, decoded: String): String {
        // Parts of the request body, split on FS: [2]=txtype [3]=amount
        // [5]=refnum. Pull a short summary without dumping the whole body,
        // and flag whether a terminal and the SDK are present.
        val p = decoded.split(S_FS)
        fun part(i: Int) = p.getOrNull(i) ?: ""
        val txType = part(2)
        // Only the first US subfield of the amount field is kept.
        val amount = part(3).split(S_US).firstOrNull() ?: ""
        // The reference is capped at 40 characters so the log line stays short.
        val ref = part(5).split(S_US).firstOrNull()?.take(40) ?: ""
        val handle = TerminalManager.getTerminal() != null
        val sdk = SDKManager.hasSDK()
        return "cmd=$commandType type=$txType amount=$amount ref=$ref terminal=$handle sdk=$sdk"
    }

    // Log the outcome of a request: duration plus the response code and
    // message (response parts [3] / [4]). On a successful T00 / B00 it also
    // remembers `srcIp` as the POS server IP.
    private fun logResponse(commandType: String, response: String, srcIp: String, startMs: Long) {
        val p = response.split(S_FS)
        val code = p.getOrNull(3) ?: ""
        // The message is passed through EventLog.safe and capped at 120 characters before it is
        // logged.
        val msg = EventLog.safe(p.getOrNull(4) ?: "").take(120)
        EventLog.log("REQ_OUT", "cmd=$commandType ms=${System.currentTimeMillis() - startMs} code=$code msg=$msg")
        // Only response code "000000" on T00 or B00 records the sender. That recorded IP is what
        // later opens the log and intent endpoints to it.
        if (code == "000000" && (commandType == "T00" || commandType == "B00"))
            EventLog.rememberPosServerIp(this, srcIp)
    }

    // Loopback-only endpoint: writes the 200 response, closes the socket and
    // then kills the process, so the START_STICKY restart can be observed.
    private fun serveTestKill(socket: Socket, srcIp: String) {
        val out = socket.getOutputStream()
        // A non-loopback caller gets a 403 reply. In that case the socket is not closed here.
        if (!EventLog.isLoopback(srcIp)) {
            EventLog.log("TEST_KILL_DENIED", "from=$srcIp")
            val body = "forbidden: localhost only\n"
            out.write((
                "HTTP/1.1 403 Forbidden\r\n" +
                    "Content-Type: text/plain\r\n" +
                    "Content-Length: ${body.length}\r\n" +
                    "Connection: close\r\n\r\n" + body
                ).toByteArray())
            out.flush()
            return
        }
        // The pid is read before the reply is written so the body can name it.
        val pid = android.os.Process.myPid()
        EventLog.logState(this, "test_kill pid=$pid")
        val body = "killing KwickNFC pid $pid; gateService should restart (START_STICKY) " +
                "without SDK/terminal\n"
        out.write((
            "HTTP/1.1 200 OK\r\n" +
                "Content-Type: text/plain\r\n" +
                "Content-Length: ${body.length}\r\n" +
                "Connection: close\r\n\r\n" + body
            ).toByteArray())
        out.flush()
        // The socket is closed before the kill so the client receives the complete reply.
        socket.close()
        // Kill on a separate thread after a short delay.
        Thread {
            // The 300 ms delay gives the reply time to leave the device before killProcess ends
            // every thread.
            Thread.sleep(300L)
            android.os.Process.killProcess(pid)
        }.start()
    }

    /**
     * This is a prefix match, so query strings such as "?days=3" still route here.
     */
    private fun isLogRequest(requestLine: String): Boolean =
        requestLine.startsWith("GET /kwicknfc/log")

    /**
     * Returns "?" when the package info cannot be read or versionName is null.
     */
    private fun appVersionName(): String =
        try { packageManager.getPackageInfo(packageName, 0).versionName ?: "?" } catch (_: Exception) { "?" }

    private fun appVersionCode(): Long =
        try {
            // Returns -1 when the package info lookup throws.
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (_: Exception) { -1L }

    // Identity and readiness probe: app version, device, and whether both
    // the SDK and a terminal handle are present.
    private fun serveVersionRequest(socket: Socket, srcIp: String) {
        // Ready is true only when the SDK and a terminal handle are both present. Any exception
        // counts as not ready.
        val sdkReady = try {
            SDKManager.hasSDK() && TerminalManager.getTerminal() != null
        } catch (_: Exception) { false }

        val body = JSONObject().apply {
            put("app", "KwickNFC")
            put("versionName", appVersionName())
            put("versionCode", appVersionCode())
            put("package", packageName)
            put("model", Build.MODEL ?: "")
            put("android", Build.VERSION.RELEASE ?: "")
            put("sdkInt", Build.VERSION.SDK_INT)
            put("ready", sdkReady)
            // elapsedRealtime counts time since boot, including deep sleep, and is converted here
            // to whole seconds.
            put("uptimeSec", SystemClock.elapsedRealtime() / 1000)
        }.toString() + "\n"

        // Content-Length uses the byte count, not the character count.
        val bodyBytes = body.toByteArray()
        val out = socket.getOutputStream()
        out.write((
            "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                "X-KwickNFC-Version: ${appVersionName()}\r\n" +
                "Content-Length: ${bodyBytes.size}\r\nConnection: close\r\n\r\n"
            ).toByteArray())
        out.write(bodyBytes)
        out.flush()
        Log.d("gateService xxx", "version request from $srcIp")
    }

    // Rejects an HTTP request that is not a KwickNFC request with a JSON
    // error telling the POS to set this terminal to Pax. Nothing is charged.
    private fun serveNotSupported(socket: Socket, requestLine: String, srcIp: String) {
        // For "POST /api/pay HTTP/1.1", method is "POST" and path is "/api/pay". Without a space,
        // path is empty. The caps of 10 and 60 characters bound the log line and the reply.
        val method = requestLine.substringBefore(' ').take(10)
        val path = requestLine.substringAfter(' ', "").substringBefore(' ').take(60)
        EventLog.log("REQ_REJECTED", "from=$srcIp $method ${EventLog.safe(path)} - " +
            "not a KwickNFC (Pax) request, check the terminal type on the POS")
        val message = "KwickNFC (WeldaRia) cannot take a $method $path request - " +
            "set this terminal to Pax on the POS. Nothing was charged."
        // The HTTP status is 200. The refusal is carried in the JSON fields success=false,
        // cancelled=true and transactionResult "Error".
        val body = JSONObject().apply {
            put("success", false)
            put("cancelled", true)
            put("transactionResult", "Error")
            put("error", message)
            put("kwicknfc", appVersionName())
        }.toString()
        val bytes = body.toByteArray()
        val out = socket.getOutputStream()
        out.write((
            "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                "X-KwickNFC-Version: ${appVersionName()}\r\n" +
                "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n"
            ).toByteArray())
        out.write(bytes)
        out.flush()
    }

    // Serves the event log, only to loopback or to the learned POS server.
    private fun serveLogRequest(socket: Socket, requestLine: String, srcIp: String) {
        val posServer = EventLog.posServerIp(this)
        // Trust rule: the caller must be loopback or match the learned POS server IP exactly.
        // Before any T00 or B00 succeeds, only loopback passes.
        val trusted = EventLog.isLoopback(srcIp) || (posServer != null && srcIp == posServer)
        val out = socket.getOutputStream()
        if (!trusted) {
            EventLog.log("LOG_DENIED", "from=$srcIp posServer=${posServer ?: "unknown"}")
            // Here Content-Length is taken from the UTF-8 bytes of the body.
            val body = "forbidden: only the POS server (${posServer ?: "not learned yet"}) may read this log\n"
            out.write((
                "HTTP/1.1 403 Forbidden\r\n" +
                "Content-Type: text/plain\r\n" +
                "Content-Length: ${body.toByteArray().size}\r\n" +
                "Connection: close\r\n\r\n" + body).toByteArray())
            out.flush()
            return
        }
        // Optional ?days=N - return only the last N days (default 1).
        val days = Regex("[?&]days=(\\d+)").find(requestLine)?.groupValues?.get(1)?.toIntOrNull()
            ?: 1
        EventLog.logState(this, "log_request from=$srcIp")   // who pulled the log
        val body = EventLog.read(days)
        val bytes = body.toByteArray()
        out.write((
            "HTTP/1.1 200 OK\r\n" +
            "Content-Type: text/plain; charset=utf-8\r\n" +
            "Content-Length: ${bytes.size}\r\n" +
            "Connection: close\r\n\r\n").toByteArray())
        out.write(bytes)
        out.flush()
    }

    // Queries WeldaRia, for loopback or the learned POS server only:
    //   ?id=<id>  one intent (id mapped through transactionToIntentMap)
    //   ?n=<count> recent intents list (default 20, 1..100)
    private fun serveIntentRequest(socket: Socket, requestLine: String, srcIp: String) {
        val posServer = EventLog.posServerIp(this)
        // This uses the same trust rule as serveLogRequest.
        val trusted = EventLog.isLoopback(srcIp) || (posServer != null && srcIp == posServer)
        val out = socket.getOutputStream()
        if (!trusted) {
            EventLog.log("INTENT_DENIED", "from=$srcIp posServer=${posServer ?: "unknown"}")
            writeReply(out, "403 Forbidden",
                "forbidden: only the POS server (${posServer ?: "not learned yet"}) may query WeldaRia\n")
            return
        }
        // Without a terminal handle, the reply is 503 and no SDK call is made.
        val terminal = TerminalManager.getTerminal()
        if (terminal == null) {
            writeReply(out, "503 Service Unavailable", "no WeldaRia terminal connected\n")
            return
        }

        // The listener writes result on an SDK thread, and countDown before await makes that write
        // visible here. If no callback arrives, the body stays "timeout\n".
        val latch = CountDownLatch(1)
        val result = Ref.ObjectRef<String>()
        result.element = "timeout\n"
        // The id may contain only letters, digits and hyphens, and matching stops at the first
        // other character.
        val id = Regex("[?&]id=([A-Za-z0-9-]+)").find(requestLine)?.groupValues?.get(1)
        if (id != null) {
            // A transaction id is mapped to its intent id. An unmapped value is passed through, so
            // a WeldaRia intent id also works directly.
            val nameId = transactionToIntentMap[id] ?: id
            terminal.getIntent(nameId, ServeIntentDetailsListener(result, nameId, id, latch))
        } else {
            // n defaults to 20 and is clamped to between 1 and 100. For example, n=500 becomes 100
            // and n=0 becomes 1.
            val n = (Regex("[?&]n=(\\d+)").find(requestLine)?.groupValues?.get(1)?.toIntOrNull() ?: 20)
                .coerceIn(1, 100)
            terminal.getIntentsList(
                1, n,
                listener = ServeIntentListListener(result, latch)
            )
        }
        // The boolean returned by await is ignored, so a timeout still replies 200 with
        // "timeout\n".
        latch.await(30L, TimeUnit.SECONDS)
        EventLog.log("INTENT_QUERY", "from=$srcIp id=${id ?: "list"}")
        writeReply(out, "200 OK", result.element)
    }

    /**
     * Every reply closes the connection. Content-Length counts bytes, so multi-byte UTF-8 bodies
     * are framed correctly.
     */
    private fun writeReply(out: OutputStream, status: String, body: String) {
        val b = body.toByteArray()
        out.write((
            "HTTP/1.1 $status\r\nContent-Type: text/plain; charset=utf-8\r\n" +
            "Content-Length: ${b.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(b)
        out.flush()
    }

    // Looks up one intent and waits up to 10 seconds for the answer.
    internal fun lookupIntentStatus(terminal: Terminal, intentId: String): Pair<String?, String?> {
        // Returns a pair of the status string and the intent's canceled_at date. Both are null on
        // failure, on an exception, or when no answer comes within 10 seconds.
        val latch = CountDownLatch(1)
        var status: Pair<String?, String?> = null to null
        try {
            // The call blocks the caller for up to 10 seconds, so it must not run on the main
            // thread.
            terminal.getIntent(intentId, object : GetIntentListener {
                override fun onGetIntentSuccess(intent: IntentDetails) {
                    // A null status gives null as the first element, while the canceled_at date
                    // is still returned.
                    status = intent.status?.toString() to intent.canceledAt
                    latch.countDown()
                }

                override fun onGetIntentFailure(getIntentFailure: GetIntentFailure) {
                    EventLog.log("INTENT_LOOKUP_FAIL", "intent=$intentId $getIntentFailure")
                    latch.countDown()
                }
            })
            latch.await(10L, TimeUnit.SECONDS)
        } catch (e: Exception) {
            EventLog.log("INTENT_LOOKUP_FAIL", "intent=$intentId ${e.javaClass.simpleName}")
        }
        return status
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the trim level is logged. No memory is released here.
        EventLog.log("TRIM_MEMORY", "level=$level")
    }

    // App swiped away from Recents.
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Only the event is logged. The service keeps running.
        EventLog.log("TASK_REMOVED", "app swiped away from recents")
    }

    /**
     * Works only as a started service. Any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG,"GateService started.")
        // A null intent marks a sticky restart by the system.
        EventLog.log("SERVICE_START", "v${appVersionName()} stickyRestart=${intent == null} flags=$flags")

        // The null check keeps one connectivity manager across repeated start commands.
        if (!::networkConnectivityManager.isInitialized) {
            networkConnectivityManager = NetworkConnectivityManager(this)
        }

        // Start this as a foreground service
        startForegroundServiceNotification()

        // The socket server and CallHome run once per service; a repeated start command only
        // refreshes the foreground notification above.
        if (processJobsStarted.compareAndSet(false, true)) {
            val updateJobTasks = CallHome()
            updateJobTasks.execute()

            runjobs()
        }

        // START_STICKY tells the system to keep the service running
        // in case it is shut down
        return START_STICKY
    }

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
            networkConnectivityManager.observeNetworkStatus().collect(NetworkStatusCollector(this@gateService))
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

        // The socket server ends with the service; the next start command opens it again.
        try { posServerSocket?.close() } catch (e: Exception) {}
        processJobsStarted.set(false)

        // Clean up any resources if needed

        // onDestroy runs on the main thread, so the Toast can be shown directly from the service
        // context.
        Toast.makeText(this, "KwickNFC Service Stopped", Toast.LENGTH_SHORT).show()
    }

    private fun createNotificationChannel() {
        val channelName = "Gate Service Channel"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance)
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
    internal fun handleNetworkStatusChange(networkStatus: NetworkStatus) {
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

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("KwickNFC Service Running$networkText")
            .setContentText("Your app's kwickgate service is active.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }

    private fun startForegroundServiceNotification() {
        // Reads the current status directly instead of waiting for the flow, so the first
        // notification already shows the network state.
        val currentStatus = networkConnectivityManager.getCurrentNetworkStatus()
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

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("KwickNFC Service Running$networkText")
            .setContentText("Your app's kwickgate service is active.")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()

        try {
            // Uses the same id 7 that updateNotification later replaces; a thrown exception is
            // only logged and the method returns normally.
            startForeground(NOTIFICATION_ID, notification)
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
            intent.putExtra(MainActivity.EXTRA_RECONNECT_TERMINAL, true)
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
                Thread.sleep(TERMINAL_RECONNECT_POLL_MS)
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
            systemNotificationManager.notify(PAYMENT_REQUEST_NOTIFICATION_ID, notification)
            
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
                val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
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
                mgr?.notify(RETURN_NOTIFICATION_ID, notification)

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

                    val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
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
                    mgr?.notify(RETURN_NOTIFICATION_ID, notification)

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
                manager.cancel(PAYMENT_REQUEST_NOTIFICATION_ID)
                manager.cancel(ENHANCED_PAYMENT_NOTIFICATION_ID)
                // ID 10 is the urgent notification, which is set ongoing, so this cancel is the
                // way it is removed other than tapping it.
                manager.cancel(URGENT_PAYMENT_NOTIFICATION_ID)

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
            val urgentNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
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
            mgr?.notify(URGENT_PAYMENT_NOTIFICATION_ID, urgentNotification)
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
            val enhancedNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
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
            mgr?.notify(ENHANCED_PAYMENT_NOTIFICATION_ID, enhancedNotification)
            Log.d("gateService xxx", "Enhanced payment notification sent for amount: $amount (ID: 9)")
        } catch (e: Exception) {
            // Any exception while building or posting, including from PendingIntent creation,
            // falls back to showPaymentNotification with the same amount.
            Log.e("gateService xxx", "Failed to show enhanced payment notification: ${e.message}")
            // Fallback to basic notification
            showPaymentNotification(amount)
        }
    }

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

    /*
     * Runs one card purchase on the payment terminal and blocks the calling thread until the SDK
     * reports a result or two minutes pass. The flow is an optional tip prompt, then the purchase
     * call, then a wait on a one-shot latch that the SDK callbacks release, then an optional signature
     * and the building of the response. The tip and signature flags and the tip amount are instance
     * state that this flow reads. After an approval, a background thread tries to bring the
     * point-of-sale app back and shows a notification if that switch seems to have failed.
     */
    // Process card purchase with the terminal
    @Throws(InterruptedException::class)
    private fun processPurchaseWithTerminal(terminal: Terminal, amount: Float): String {
        var result = "PROCESSING"
        // A new UUID is made on every call and passed to the SDK as the transaction's UUID.
        val uuid = UUID.randomUUID().toString()
        val baseAmountCents = PaxProtocol.dollarsToCents(amount)
        val latch = CountDownLatch(1)
        // Offer the customer a tip (on top of the base amount), then charge base + tip.
        currentPurchaseTipCents = 0L
        var amountCents = baseAmountCents
        if (currentPurchaseTipRequested) {
            val tip = showTipAndWait(baseAmountCents)
            // A null tip aborts the purchase before the terminal is ever touched, and the error
            // response is returned at once.
            if (tip == null) {
                Log.d("gateService xxx", "Tip cancelled/timed out - aborting purchase")
                return buildErrorResponseAndSwitchBack("Tip cancelled")
            }
            currentPurchaseTipCents = tip
            // The charge is the base plus the tip. For example, a base of 1000 cents with a tip of
            // 150 charges 1150 cents.
            amountCents = baseAmountCents + tip
            Log.d(
                "gateService xxx",
                "Tip $tip cents; charging $amountCents cents"
            )
        }
        Log.d("gateService xxx", "Starting payment with terminal, charging: $amountCents cents (base $baseAmountCents), UUID: $uuid")
        // These holders are written on the SDK's callback thread. The latch's countDown and await
        // give the ordering that makes the writes visible here after the wait returns.
        val weldaRiaResponse = Ref.ObjectRef<PurchaseResponse?>()
        val transactionResponse = Ref.ObjectRef<TransactionResponse?>()
        // Set by the send listener once the SDK reports the completed purchase; the read-card
        // listener then ignores a late onReaderClosed.
        val transactionSuccess = Ref.BooleanRef()
        // A failure callback of either listener stores its reply here; it stays "PROCESSING"
        // when the purchase completes.
        val purchaseResult = Ref.ObjectRef<String>()
        purchaseResult.element = result

        try {
            val readCardListener = PurchaseReadCardListener(purchaseResult, this, latch, transactionSuccess)

            // Every outcome callback releases the latch exactly once, so the waiting thread always
            // wakes on the first reported result.
            val transactionListener = PurchaseSendTransactionListener(
                uuid, amountCents, this,
                weldaRiaResponse, transactionResponse, transactionSuccess, purchaseResult, latch
            )

            // Start the payment transaction; the new UUID is the purchase's intent id
            terminal.purchase(
                amount = amountCents,
                intentId = uuid,
                customerReferenceNumber = null,
                readCardListener = readCardListener,
                sendTransactionListener = transactionListener
            )

            // Wait for the transaction result with timeout
            val completed = latch.await(120, TimeUnit.SECONDS)

            // False means no callback arrived within 120 seconds. The abort notice is sent before
            // the error response is built.
            if (!completed) {
                Log.e("gateService xxx", "Payment transaction timed out after 120 seconds")
                notifyTransactionAbort()
                return buildErrorResponseAndSwitchBack("Time out 120s")
            }

            // Only a completed purchase with a response reaches this branch. Failures skip it
            // and return the reply their listener stored, without starting the return to the POS
            // app here. A completed purchase may be declined: it gets the declined reply, with no
            // signature and no return to the POS app.
            val response = weldaRiaResponse.element
            if (transactionSuccess.element && response != null) {
                val approved = response.status.equals("approved", ignoreCase = true)
                // Optional on-screen receipt signature
                val signData = if (currentPurchaseSignRequested && approved) showSignatureAndWait() else null
                result = transformWeldaRiaPurchaseResponse(
                    response, transactionResponse.element,
                    amountCents, currentPurchaseTipCents, currentPurchaseSignRequested, signData
                )
                Log.d("gateService xxx", "Final Purchase Result: $result")

                // Add delay and try to switch back to POS app after successful purchase
                if (approved) startReturnToPosAfterPurchase()
                return result
            }
            return purchaseResult.element

        } catch (e: Exception) {
            Log.e("gateService xxx", "Error processing payment: $e")
            notifyTransactionAbort()
            return buildErrorResponseAndSwitchBack("Failed Payment - ${e.message}")
        }
    }

    /**
     * After a purchase completes, wait briefly, then try to switch back to the POS app
     * and show a notification if the automatic switch did not succeed.
     */
    private fun startReturnToPosAfterPurchase() {
        // The work runs on a new thread so that the sleeps never delay the purchase result
        // returned to the caller.
        Thread {
            try {
                // The short pause comes before the switch attempt, and the longer pause lets the
                // switch settle before the foreground app is checked.
                Thread.sleep(500)

                Log.d("gateService xxx", "About to try automatic switch and show notification")
                tryAutomaticSwitch()

                Thread.sleep(1000)
                val currentApp = getCurrentForegroundApp()
                Log.d("gateService xxx", "After automatic switch attempts, current app: $currentApp, target: $previousAppPackage")

                val isKwickNfcInForeground = isAppInForeground()
                // The notification is shown only when this app is still in the foreground and the
                // current app is not the target and contains neither "chrome" nor "obvoria". A
                // null current app passes both contains checks, and it counts as different from
                // the target unless the target is also null.
                if (currentApp != previousAppPackage &&
                    currentApp?.contains("chrome") != true &&
                    currentApp?.contains("obvoria") != true &&
                    isKwickNfcInForeground
                ) {

                    Log.d("gateService xxx", "Automatic switch failed, showing notification")
                    showReturnToPosAppNotification()
                } else {
                    Log.d("gateService xxx", "Automatic switch successful, skipping notification")
                }
            } catch (e: InterruptedException) {
                // The interrupt flag is set again so the thread's interrupted state is kept, and
                // the thread then ends without checking the switch.
                Thread.currentThread().interrupt()
            }
        }.start()
    }

    /*
     * Runs one card-terminal transaction synchronously inside an Android service.
     * processTransactionWithTerminal picks an SDK call from the two-character transaction type and
     * gives it listeners that share a result holder and a one-count latch. It then blocks until the
     * latch opens or 120 seconds pass. Capture, increment, tip adjust and void need the SDK intent
     * UUID of an earlier transaction, which they look up in the companion's in-memory map keyed by the
     * caller's transaction UUID. Failures and timeouts produce a reply through
     * buildErrorResponseAndSwitchBack, while the two success builders frame a fixed delimited reply
     * from the S_STX, S_FS and S_US markers.
     */
    /**
     * Blocks the calling thread for up to 120 seconds while the SDK works. It returns whatever a
     * listener left in result, or an error reply when validation fails, the type is unknown, the
     * wait times out or an exception is thrown.
     */
    private fun processTransactionWithTerminal(
        terminal: Terminal,
        transactionData: TransactionData
    ): String {
        // Shared with the listeners, which store the final response here
        val result = Ref.ObjectRef<String?>()
        // Seeded so that the method always returns a non-null string: if the latch opens without
        // any listener writing here, the caller receives PROCESSING.
        result.element = "PROCESSING"
        // A count of one means the first countDown from any holder releases the await below; later
        // countDowns have no further effect.
        val latch = CountDownLatch(1)

        Log.d(TAG, "Starting transaction - Type: ${transactionData.transType}, Amount: ${transactionData.amount} cents, UUID: ${transactionData.transactionUUID}")

        // The try covers listener construction, the SDK call and the await. An exception from any
        // of them, including InterruptedException during the wait, therefore ends in the abort
        // notice and an error reply.
        return try {
            // Built for every type but passed only to purchase, refund and authorize; capture,
            // increment, tip adjust and void calls take no card-read listener.
            val readCardListener = ReadCardCallback(
                transactionResult = result,
                service = this,
                latch = latch
            )

            // Also built up front, but only the purchase branch hands it to the SDK.
            val sendTransactionListener = ProcessTransactionSendListener(
                transactionData = transactionData,
                service = this,
                latch = latch,
                transactionResult = result
            )

            // Every branch that starts an SDK call falls through to the shared wait below. Every
            // branch that rejects its input returns at once, with no wait and no abort notice,
            // because nothing was sent to the terminal.
            when (transactionData.transType) {
                "01" -> {
                    // The caller's transactionUUID becomes the SDK reference number; the
                    // organization code is null and the custom tip is empty.
                    terminal.purchase(
                        amount = transactionData.amount,
                        organizationCode = null,
                        referenceNumber = transactionData.transactionUUID,
                        customTip = "",
                        readCardListener = readCardListener,
                        sendTransactionListener = sendTransactionListener
                    )
                }

                "02" -> {
                    // Process refund/reverse operation
                    val refundTransactionListener = if (transactionData.isReverse) {
                        // Reverse operation
                        Log.d(TAG, "Processing reverse for amount: ${transactionData.amount} cents, original ID: ${transactionData.originalTransactionId}")
                        // A null or empty original ID ends the reverse here, before any SDK call,
                        // so no listener ever touches the latch.
                        if (transactionData.originalTransactionId.isNullOrEmpty()) {
                            return buildErrorResponseAndSwitchBack("OrigTransID missing for reverse operations")
                        }
                        // Reverse and plain refund share the same terminal.refund call below; only
                        // the listener passed to it differs.
                        ReverseRefundListener(
                            transactionResult = result,
                            transactionData = transactionData,
                            service = this,
                            latch = latch
                        )
                    } else {
                        // Regular refund operation
                        Log.d(TAG, "Processing refund for amount: ${transactionData.amount} cents")
                        RefundListener(
                            transactionResult = result,
                            transactionData = transactionData,
                            service = this,
                            latch = latch
                        )
                    }

                    // A plain refund may arrive without an original ID, in which case the customer
                    // reference number becomes an empty string. The reference number comes from
                    // refundUUID, not transactionUUID.
                    terminal.refund(
                        amount = transactionData.amount,
                        customerReferenceNumber = transactionData.originalTransactionId ?: "",
                        referenceNumber = transactionData.refundUUID,
                        upTransaction = null,
                        customTip = "",
                        readCardListener = readCardListener,
                        refundTransactionListener = refundTransactionListener
                    )
                }

                "03" -> {
                    // Process authorization
                    Log.d(TAG, "Processing authorization for amount: ${transactionData.amount} cents")

                    // Generate a new UUID for the authorization intent
                    val authorizationIntentUUID = java.util.UUID.randomUUID().toString()
                    // Every authorization gets a new random intent UUID. Later operations on this
                    // authorization reach the SDK through the intent UUID found in
                    // transactionToIntentMap, not through the caller's UUID.
                    Log.d(TAG, "Generated new authorization UUID: $authorizationIntentUUID")

                    // Create the authorize listener
                    val authorizeListener = AuthorizeCompletionListener(
                        authorizationUuid = authorizationIntentUUID,
                        service = this,
                        transactionResult = result,
                        transactionData = transactionData,
                        latch = latch
                    )

                    Log.d(TAG, "=== AUTHORIZATION REQUEST TO WELDARIA SDK ===")
                    Log.d(TAG, "Authorization Amount: ${transactionData.amount} cents")
                    Log.d(TAG, "Generated Intent UUID: $authorizationIntentUUID")
                    Log.d(TAG, "Customer Reference Number (from ObvoRia): ${transactionData.transactionUUID}")
                    Log.d(TAG, "Scheme: null (any card type)")
                    Log.d(TAG, "=== END AUTHORIZATION REQUEST ===")
                    
                    // Call authorize with customerReferenceNumber as part of the method call
                    terminal.authorize(
                        amount = transactionData.amount,
                        scheme = null,
                        intentUuid = authorizationIntentUUID,
                        customerReferenceNumber = transactionData.transactionUUID, // ObvoRia reference number
                        readCardListener = readCardListener,
                        authorizeListener = authorizeListener
                    )
                }

                "04" -> {
                    // Process capture (completes a previous authorization in ObvoRia)
                    if (transactionData.authorizationUuid == null) {
                        // Only null is rejected here; an empty authorizationUuid passes this check
                        // and goes on to the map lookup.
                        return buildErrorResponseAndSwitchBack("AuthUUID missing for capture transaction")
                    }

                    // Look up the WeldaRia intent UUID from the mapping
                    val authorizationIntentUuid = transactionToIntentMap[transactionData.authorizationUuid]
                    // No mapping means this process holds no intent UUID for that authorization.
                    // Logging the stored keys lets the requested UUID be compared with what was
                    // actually recorded.
                    if (authorizationIntentUuid == null) {
                        Log.e(TAG, "Could not find intent UUID for authorization transaction UUID: ${transactionData.authorizationUuid}")
                        Log.d(TAG, "Available mappings: ${transactionToIntentMap.keys.joinToString()}")
                        return buildErrorResponseAndSwitchBack("OrigAauth not found. Authorization UUID: ${transactionData.authorizationUuid}")
                    }

                    Log.d(TAG, "Processing capture for authorization - transaction UUID: ${transactionData.authorizationUuid}, intent UUID: $authorizationIntentUuid, amount: ${transactionData.amount} cents")

                    // Use the captureAuthorization directly with listener
                    val captureListener = CaptureListener(
                        transactionResult = result,
                        service = this,
                        transactionData = transactionData,
                        latch = latch
                    )

                    // The captureUuid is the new transaction ID for this capture operation
                    // The authorizationIntentUUID is the original authorization's intent UUID (from SDK)
                    val captureUuid = java.util.UUID.randomUUID().toString()

                    Log.d(TAG, "=== CAPTURE AUTHORIZATION REQUEST TO WELDARIA SDK ===")
                    // The amount is logged in cents and as a decimal. Dividing by 100.0 forces
                    // floating-point division, so 1250 cents prints as 12.5 dollars rather than
                    // 12.
                    Log.d(TAG, "Capture Amount: ${transactionData.amount} cents (${transactionData.amount / 100.0} dollars)")
                    Log.d(TAG, "Authorization UUID (Intent UUID): $authorizationIntentUuid")
                    Log.d(TAG, "New Capture UUID (random): $captureUuid")
                    Log.d(TAG, "Transaction UUID from ObvoRia: ${transactionData.transactionUUID}")
                    Log.d(TAG, "Original Auth Transaction UUID from ObvoRia: ${transactionData.authorizationUuid}")
                    Log.d(TAG, "=== END CAPTURE REQUEST ===")

                    // captureUuid names this capture and authorizationIntentUuid names the
                    // authorization being captured. The amount passes through in cents, unchanged.
                    terminal.captureAuthorization(
                        amount = transactionData.amount,
                        captureUuid = captureUuid,
                        authorizationIntentUuid = authorizationIntentUuid,
                        captureAuthorizationListener = captureListener
                    )
                }

                "06" -> {
                    // For tip adjust, look up using the original ObvoRia transaction ID
                    if(transactionData.originalTransactionId.isNullOrEmpty()) {
                        // Tip adjust uses originalTransactionId as its map key, whereas capture
                        // and increment use authorizationUuid.
                        return buildErrorResponseAndSwitchBack("OrigTransID missing for tip adjust operations")
                    }

                    // Look up the WeldaRia intent UUID from the mapping
                    val originalIntentUuid = transactionToIntentMap[transactionData.originalTransactionId]
                    if (originalIntentUuid == null) {
                        Log.e(TAG, "Could not find intent UUID for transaction UUID: ${transactionData.originalTransactionId}")
                        Log.d(TAG, "Available mappings: ${transactionToIntentMap.keys.joinToString()}")
                        return buildErrorResponseAndSwitchBack("Cannot adjust tip: original transaction not found. Transaction may have been processed before app restart.")
                    }

                    // Here amount is the tip itself in cents, not a transaction total. It is sent
                    // as customTip together with the mapped intent UUID.
                    Log.d(TAG, "Processing tip adjust - Transaction UUID: ${transactionData.originalTransactionId}, Intent UUID: $originalIntentUuid, tip amount: ${transactionData.amount} cents")

                    // Tip transaction listener with latch support
                    val tipListener = ProcessTransactionTipListener(
                        transactionResult = result,
                        service = this,
                        transactionData = transactionData,
                        latch = latch
                    )
                    
                    // tipAdjust takes: originalUuid (Intent UUID from SDK), customTip, tipTransactionListener
                    terminal.tipTransaction(
                        originalUuid = originalIntentUuid, // Intent UUID from SDK
                        customTip = transactionData.amount, // Tip amount in cents
                        tipTransactionListener = tipListener
                    )
                }

                "07" -> {
                    // Process increment authorization
                    if (transactionData.authorizationUuid == null) {
                        return buildErrorResponseAndSwitchBack("AuthUUID missing for increment transaction")
                    }

                    // Look up the WeldaRia intent UUID from the mapping
                    val authorizationIntentUuid = transactionToIntentMap[transactionData.authorizationUuid]
                    // Same lookup as capture: without a stored intent UUID the increment cannot
                    // name its authorization to the SDK, so it fails before any call.
                    if (authorizationIntentUuid == null) {
                        Log.e(TAG, "Could not find intent UUID for authorization transaction UUID: ${transactionData.authorizationUuid}")
                        Log.d(TAG, "Available mappings: ${transactionToIntentMap.keys.joinToString()}")
                        return buildErrorResponseAndSwitchBack("OrigAuth not found. AuthUUID: ${transactionData.authorizationUuid}")
                    }

                    // Use authorizationIntentUuid (Intent UUID from SDK), NOT transactionUUID
                    Log.d(TAG, "Processing increment for authorization - transaction UUID: ${transactionData.authorizationUuid}, intent UUID: $authorizationIntentUuid, increment amount: ${transactionData.amount} cents")

                    // Increment mirrors capture: the mapped intent UUID identifies the
                    // authorization, and a freshly generated UUID names the increment itself.
                    val incrementListener = IncrementListener(
                        transactionResult = result,
                        service = this,
                        transactionData = transactionData,
                        latch = latch
                    )

                    // Generate a new UUID for the increment operation
                    val newIncrementUUID = java.util.UUID.randomUUID().toString()

                    Log.d(TAG, "=== INCREMENT AUTHORIZATION REQUEST TO WELDARIA SDK ===")
                    // Same cents-to-decimal logging as capture; for example, an increment of 500
                    // cents logs as 5.0 dollars.
                    Log.d(TAG, "Increment Amount: ${transactionData.amount} cents (${transactionData.amount / 100.0} dollars)")
                    Log.d(TAG, "Authorization UUID (Intent UUID): $authorizationIntentUuid")
                    Log.d(TAG, "New Increment UUID (random): $newIncrementUUID")
                    Log.d(TAG, "Transaction UUID from ObvoRia: ${transactionData.transactionUUID}")
                    Log.d(TAG, "Original Auth Transaction UUID from ObvoRia: ${transactionData.authorizationUuid}")
                    Log.d(TAG, "=== END INCREMENT REQUEST ===")

                    terminal.incrementAuthorization(
                        amount = transactionData.amount,
                        originalAuthorizationUUID = authorizationIntentUuid, // Use Intent UUID from SDK, not ObvoRia transaction UUID
                        authorizationUUID = newIncrementUUID,
                        incrementAuthorizationListener = incrementListener
                    )
                }

                "16", "17", "18", "19" -> {
                    // =============================================================================
                    // VOID/CANCEL FLOW - Processes void/cancel transactions using the reverse method from SDK
                    // 1. Look up the mapped intent UUID from transactionToIntentMap using the original ObvoRia transaction UUID
                    // 2. Call terminal.reverseTransaction() with the mapped intent UUID and reverseTransactionListener1
                    // =============================================================================
                    
                    // Process void/cancel operation
                    if (transactionData.originalTransactionId.isNullOrEmpty()) {
                        // All four void/cancel codes share this path. The type code does not
                        // change what goes to reverseTransaction; only the original ID and its
                        // mapping matter.
                        return buildErrorResponseAndSwitchBack("OrigTansID missing for void/cancel operations")
                    }

                    // Look up the WeldaRia intent UUID from the mapping
                    val originalIntentUuid = transactionToIntentMap[transactionData.originalTransactionId]
                    // The map is held only in memory, so a transaction completed before the
                    // process restarted has no entry, which is the case this message reports.
                    if (originalIntentUuid == null) {
                        Log.e(TAG, "Could not find intent UUID for transaction UUID: ${transactionData.originalTransactionId}")
                        Log.d(TAG, "Available mappings: ${transactionToIntentMap.keys.joinToString()}")
                        return buildErrorResponseAndSwitchBack("Cannot void/cancel: original transaction not found. Transaction may have been processed before app restart.")
                    }

                    Log.d(TAG, "Processing void/cancel - Transaction UUID: ${transactionData.originalTransactionId}, Intent UUID: $originalIntentUuid")

                    // Use the reverse transaction listener
                    terminal.reverseTransaction(
                        intentUUID = originalIntentUuid,
                        reverseTransactionListener = ReverseListener(
                            intentUuid = originalIntentUuid,
                            service = this,
                            terminal = terminal,
                            transactionResult = result,
                            transactionData = transactionData,
                            latch = latch
                        )
                    )
                }

                else -> {
                    // An unknown type code returns before any SDK call, so the latch and listeners
                    // built above are simply dropped.
                    return buildErrorResponseAndSwitchBack("Unsupported transaction type: ${transactionData.transType}")
                }
            }

            // Wait for transaction completion
            if (latch.await(120, java.util.concurrent.TimeUnit.SECONDS)) {
                // The latch opened in time, so the method returns whatever the listeners stored,
                // which is still PROCESSING if none of them wrote to it.
                result.element ?: "PROCESSING"
            } else {
                // await returned false, meaning no countDown arrived within 120 seconds. A
                // listener that fires after this point still writes into result, but nothing reads
                // it any longer.
                Log.e(TAG, "Transaction timed out after 120 seconds")
                // Notify ObvoRia about the abort so it can send a reversal
                notifyTransactionAbort()
                // The timeout reply is built only after the abort notice, so the caller is told of
                // the abort before the error reply is returned.
                buildErrorResponseAndSwitchBack("Timed out 120sec")
            }
        } catch (e: Exception) {
            // The exception is logged with its toString, and only its message is carried into the
            // reply text.
            Log.e(TAG, "Error processing transaction: $e")
            // Notify ObvoRia about the abort so it can send a reversal
            notifyTransactionAbort()
            buildErrorResponseAndSwitchBack("Transaction failed - ${e.message}")
        }
    }

    /**
     * Build a success response for void/cancel transactions
     */
    internal fun buildSuccessfulVoidResponse(transactionData: TransactionData): String {
        // The reply is fully fixed apart from the amount, the two IDs, the timestamp and the JSON
        // field. It holds header fields, a status field, a type field, an amount field, blank
        // fields, an ID field, more blanks and a final JSON field.
        val responseBuilder = StringBuilder()
        responseBuilder.append(S_STX)
        responseBuilder.append("1.28").append(S_FS)
        responseBuilder.append("T01").append(S_FS)
        responseBuilder.append("1.37").append(S_FS)
        responseBuilder.append("000000").append(S_FS)
        responseBuilder.append("Voided").append(S_FS)
        // Status field: result code 0 and the message, then four empty subfields, all joined by
        // S_US.
        responseBuilder.append("0").append(S_US)
        responseBuilder.append("Void successful").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("")
        // This field is always written as 16, even when the request arrived as type 17, 18 or 19.
        responseBuilder.append(S_FS).append("16").append(S_FS) // Cancel Transaction
        // Amount field: the amount in cents followed by five zero subfields and two empty ones.
        // For example, 1250 becomes 1250, 0, 0, 0, 0, 0 and then two blanks, joined by S_US.
        responseBuilder.append(transactionData.amount).append(S_US)
        responseBuilder.append("0").append(S_US).append("0")
            .append(S_US).append("0").append(S_US).append("0").append(S_US)
            .append("0").append(S_US)
            .append("").append(S_US).append("").append(S_FS)
        // Eleven empty subfields fill this field so that every later field stays in its fixed
        // position.
        responseBuilder.append("")
            .append(S_US).append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US)
            .append("").append(S_FS)
        // ID field: the original transaction ID (empty if null), the caller's transactionUUID, and
        // the epoch time in milliseconds at which the reply is built.
        responseBuilder.append(transactionData.originalTransactionId ?: "").append(S_US)
            .append(transactionData.transactionUUID).append(S_US)
            .append(System.currentTimeMillis()).append(S_FS)
        // Three empty fields, followed by one field made of thirteen empty subfields.
        responseBuilder.append("").append(S_FS).append("").append(S_FS).append("")
        responseBuilder.append(S_FS).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_FS)
        // The final field is a JSON summary with status voided and the original ID, followed by a
        // closing S_FS.
        responseBuilder.append("{\"status\":\"voided\",\"transactionId\":\"${transactionData.originalTransactionId}\"}").append(S_FS)
        return responseBuilder.toString()
    }

    /**
     * Build a success response for tip adjustment transactions
     */
    internal fun buildSuccessfulTipAdjustResponse(transactionData: TransactionData, purchaseResponse: PurchaseResponse): String {
        // Same positional layout as buildSuccessfulVoidResponse. Only the status text, the type
        // field 06 and the JSON summary differ.
        val responseBuilder = StringBuilder()
        responseBuilder.append(S_STX)
        responseBuilder.append("1.28").append(S_FS)
        responseBuilder.append("T01").append(S_FS)
        responseBuilder.append("1.37").append(S_FS)
        responseBuilder.append("000000").append(S_FS)
        responseBuilder.append("Tip Adjusted").append(S_FS)
        responseBuilder.append("0").append(S_US)
        responseBuilder.append("Tip adjustment successful").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("").append(S_US)
        responseBuilder.append("")
        // The type is written as 06 whatever else the request carried, matching the branch that
        // runs tipTransaction.
        responseBuilder.append(S_FS).append("06").append(S_FS) // Tip Adjust
        responseBuilder.append(transactionData.amount).append(S_US)
        responseBuilder.append("0").append(S_US).append("0")
            .append(S_US).append("0").append(S_US).append("0").append(S_US)
            .append("0").append(S_US)
            .append("").append(S_US).append("").append(S_FS)
        responseBuilder.append("")
            .append(S_US).append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US)
            .append("").append(S_US).append("").append(S_US)
            .append("").append(S_FS)
        // The ID field pairs the original transaction ID with the caller's UUID and the current
        // epoch milliseconds, as in the void reply.
        responseBuilder.append(transactionData.originalTransactionId ?: "").append(S_US)
            .append(transactionData.transactionUUID).append(S_US)
            .append(System.currentTimeMillis()).append(S_FS)
        responseBuilder.append("").append(S_FS).append("").append(S_FS).append("")
        responseBuilder.append(S_FS).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_US).append("").append(S_US).append("").append(S_US).append("")
            .append(S_FS)
        // tipAmount is written as a quoted string of cents; for example, a 300-cent tip gives
        // "tipAmount":"300".
        responseBuilder.append("{\"status\":\"tip_adjusted\",\"originalTransactionId\":\"${transactionData.originalTransactionId}\",\"tipAmount\":\"${transactionData.amount}\"}").append(S_FS)
        return responseBuilder.toString()
    }

    /*
     * Turns WeldaRia terminal results (authorize, capture, increment, reconcile) and local failures
     * into separator-delimited response strings for the POS side, and runs batch/reconcile requests
     * end to end. getCommandType and isBatchReconcileRequest classify a decoded request by its first
     * S_FS field; processBatchReconcile then blocks the calling thread on a CountDownLatch until a
     * ReconcileListener callback fills in a B01 response or 30 seconds pass. All builders share the
     * S_STX, S_FS, S_US and S_ETX separators, so changing one separator changes every message. After
     * reconcile outcomes and after the *AndSwitchBack builders, a background thread calls
     * tryAutomaticSwitch and, if the POS app is still not in front, falls back to
     * showReturnToPosAppNotification; these threads read previousAppPackage.
     */
    /**
     * Builds a clean authorization response from SDK AuthorizeResponse and receipt
     */
    internal fun buildSuccessfulAuthorizationResponse(
        transactionData: TransactionData,
        authorizeResponse: AuthorizeResponse?,
        authorizationUuid: String?
    ): String {
        // Everything below sits inside this try, so a throw anywhere (for example a receipt that
        // is not valid JSON) produces the key=value error block from the catch instead of
        // propagating to the caller.
        try {
            Log.d("gateService xxx", "Building authorization response from AuthorizeResponse")

            // This early exit returns the bare protocol error string from buildErrorResponse, not
            // the [v]=... key=value block that every other path here returns.
            if (authorizeResponse == null) {
                return buildErrorResponse("Authorization response is null")
            }

            // Get the receipt from the authorize response
            val receipt = try {
                // A throwing lastReceipt getter is folded into null, so it ends in the same "No
                // receipt" result as a missing receipt.
                authorizeResponse.lastReceipt
            } catch (e: Exception) {
                null
            }

            if (receipt == null) {
                return buildErrorResponse("No receipt in authorization response")
            }

            // Parse receipt JSON
            val receiptData = receipt.data
            // JSONObject throws on malformed text; that exception lands in the outer catch and
            // yields [status]=error.
            val receiptJson = JSONObject(receiptData)
            Log.d("gateService xxx", "Authorization Receipt JSON: $receiptJson")

            // Check transaction status - for authorizations, check if status is "approved"
            val responseStatus = authorizeResponse.status
            // Approval rule: the SDK status wins if its text equals "approved" in any case; in
            // every other case, null status or any other text, the receipt's own "status" field
            // decides. Example: status "APPROVED" gives approved; status "declined" with receipt
            // status "approved" also gives approved; a null status with no receipt status gives
            // declined.
            val isApproved = when {
                responseStatus != null && responseStatus.toString().equals("approved", ignoreCase = true) -> true
                else -> {
                    // Fallback: check receipt status if available
                    val receiptStatus = receiptJson.optString("status", "")
                    receiptStatus.equals("approved", ignoreCase = true)
                }
            }

            // Extract all the needed data from receipt
            val authCode = receiptJson.optString("auth_code", "")
            val amountAuthorized = receiptJson.optJSONObject("amount_authorized")
            val authorizedAmount = amountAuthorized?.optString("value", "") ?: receiptJson.optString("amount", "")
            val actionCode = receiptJson.optString("action_code", "")
            val card = receiptJson.optJSONObject("card")
            // A receipt without a "card" object leaves brand code, PAN, expiry and suffix all
            // empty rather than failing.
            val brandCode = card?.optString("brand_code", "") ?: ""
            val pan = card?.optString("pan", "") ?: ""
            val exp = card?.optString("exp", "") ?: ""
            var panSuffix = card?.optString("pan_suffix", "") ?: ""
            val paxCardType = PaxProtocol.cardType(brandCode, receiptData, pan)
            // When the receipt has no pan_suffix, the last four PAN characters are used; takeLast
            // returns the whole string if the PAN is shorter, and an empty PAN leaves the suffix
            // empty.
            if (panSuffix.isEmpty()) {
                panSuffix = pan.takeLast(4)
            }
            // Swap the two halves of a 4-digit expiry; keep the raw value otherwise
            val formattedDate = when {
                exp.length == 4 -> "${exp.substring(2, 4)}${exp.substring(0, 2)}"
                else -> exp
            }

            // Get transaction details
            val transaction = try {
                // As with the receipt, a throwing lastTransaction getter is treated as no
                // transaction, which only affects the uuid fallback below.
                authorizeResponse.lastTransaction
            } catch (e: Exception) {
                null
            }
            val stan = receiptJson.optString("stan", "")
            var rrn = receiptJson.optString("rrn", "")
            // Example: rrn "123456789012" becomes "9012"; values of three characters or fewer pass
            // through unchanged.
            if (rrn.length >= 4) {
                rrn = rrn.takeLast(4) // Use last 4 digits of RRN
            }
            val tid = receiptJson.optString("tid", "")
            val rrefNum = transaction?.id ?: "" // Transaction ID as fallback UUID
            // The receipt's "transaction_uuid" is used when that key is present; when it is absent
            // the SDK transaction id is used, and an empty string when there is no transaction
            // either.
            val uuid = receiptJson.optString("transaction_uuid", rrefNum)
            val token = receiptJson.optString("token", "")

            // All approval-dependent fields switch together: approved gives "000000", "OK", "0"
            // and "AUTHORIZED"; declined gives "100000", "Declined", the receipt action_code, and
            // the SDK status text, which is the string "null" when the status is null.
            val responseCode = if (isApproved) "000000" else "100000"
            val replyMsg = if (isApproved) "OK" else "Declined"
            val authCodeField = if (isApproved) "0" else actionCode
            val cardEntryMode = "03"
            val respType = if (isApproved) "AUTHORIZED" else authorizeResponse.status.toString()
            // The field labelled ExpDate below carries the current epoch time in milliseconds as
            // text, not the card expiry.
            val expDate = System.currentTimeMillis().toString()

            // Layout of the inner message: groups separated by S_FS, subfields within a group
            // separated by S_US, starting with S_STX and ending with a trailing S_FS rather than
            // S_ETX.
            val response = buildString {
                append(S_STX).append("1.28").append(S_FS) // Protocol version
                append("T01").append(S_FS) // Transport Header
                append("1.44").append(S_FS) // Status Required
                append(responseCode).append(S_FS) // Response Code
                append(replyMsg).append(S_FS) // Response Message
                // Status Required Detail-
                append(authCodeField).append(S_US) // Authorization status
                append(respType).append(S_US) // Auth code
                append(authCode).append(S_US) // Auth source
                append(token).append(S_US) // Token
                append("").append(S_US) // Reserved
                append(cardEntryMode) // Response method
                append(S_FS).append("03").append(S_FS)
                // Amount is copied from the request's transactionData, not from the receipt, so it
                // echoes what the POS asked for.
                append(transactionData.amount).append(S_US) // Amount
                append("0").append(S_US) // Tip amount
                append("0").append(S_US) // Sales tax data
                append("0").append(S_US) // Gratuity tax data
                append("0").append(S_US) // Utility tax data
                append("0").append(S_US) // Fuel tax data
                append("0").append(S_US) // Purchase fee data
                append("0").append(S_US) // Fee 2
                append("0") // Reserved
                append(S_FS).append(panSuffix).append(S_US) // PAN on Terminal Lookup
                append("01").append(S_US) // Cardholder verification method
                append("0").append(S_US) // Payment Application Identifier
                append("").append(S_US) // Application Lable
                append("").append(S_US) // Track 1
                append("").append(S_US) // Track 2
                append(paxCardType).append(S_US) // CardType
                append("").append(S_US) // Transaction identifier
                append("").append(S_US) // Online PIN Flag
                append("").append(S_US) // Reserved
                append("1") // E-commerce flag
                append(S_FS).append(rrn).append(S_US) // RRN
                    .append(uuid).append(S_US) // UID
                    .append(expDate).append(S_US) // ExpDate Required
                    .append("") // Invoice number Required
                append(S_FS).append("").append(S_FS) // Reserved
                    .append("").append(S_FS) // Receipt Required
                    .append("")
                append(S_FS).append("").append(S_US) // ECR Required
                    .append("").append(S_US) // Auth code return
                    .append("").append(S_US) // Encrypted Required
                    .append("").append(S_US) // Receipt Required
                    .append("")
                // The last group is whatever AuthorizeResponse.toString() produces, so its content
                // and length follow that class.
                append(S_FS).append(authorizeResponse.toString()).append(S_FS) // Transaction ref
            }

            // Outer envelope is newline-separated key=value lines with the inner message under
            // [pax]; the flags stay consistent, e.g. approved gives status ok, approved 1 and
            // decline 0, declined gives declined, 0 and 1, and error and timeout are always 0 on
            // this path.
            return buildString {
                append("[v]=").append(transactionData.amount).append("\n")
                append("[status]=").append(if (isApproved) "ok" else "declined").append("\n")
                append("[approved]=").append(if (isApproved) "1" else "0").append("\n")
                append("[errmsg]=").append("").append("\n")
                append("[pax]=").append(response).append("\n")
                append("[error]=").append("0").append("\n")
                append("[decline]=").append(if (isApproved) "0" else "1").append("\n")
                append("[timeout]=").append("0")
            }.also {
                Log.d("gateService xxx", "Authorization response built: $it")
            }

        } catch (e: Exception) {
            Log.e("gateService xxx", "Error building authorization response: ${e.message}")
            e.printStackTrace()
            // Failure envelope: status error, error 1, decline 0, an empty [pax], and the
            // exception message in [errmsg], which can read "Error: null" when the exception has
            // no message.
            return buildString {
                append("[v]=").append(transactionData.amount).append("\n")
                append("[status]=").append("error").append("\n")
                append("[approved]=").append("0").append("\n")
                append("[errmsg]=").append("Error: ${e.message}").append("\n")
                append("[pax]=").append("").append("\n")
                append("[error]=").append("1").append("\n")
                append("[decline]=").append("0").append("\n")
                append("[timeout]=").append("0")
            }
        }
    }

    /**
     * Builds a successful capture response from the capture response
     */
    internal fun buildSuccessfulCaptureResponse(
        transactionData: TransactionData,
        captureResponse: CaptureResponse
    ): String {
        // Always reports the success code; every value comes from transactionData and the current
        // clock, and the group layout matches the increment builder except for the message texts,
        // the group code "04" and the trailing JSON.
        return buildString {
            append(S_STX).append("1.28").append(S_FS) // Protocol version
            append("T01").append(S_FS) // Transport Header
            append("1.37").append(S_FS) // Status Required
            append("000000").append(S_FS) // Response Code
            append("Captured").append(S_FS) // Response Message
            // Status Required Detail-
            append("0").append(S_US) // Authorization status
            append("Capture successful").append(S_US) // Auth code
            append("").append(S_US) // Auth source
            append("").append(S_US) // Reserved
            append("").append(S_US) // Reserved
            append("") // Response method
            append(S_FS).append("04").append(S_FS) // Commercial Card Type Not Returned, Token Not Returned
            append(transactionData.amount).append(S_US) // Amount
                .append("0").append(S_US) // Tip amount
                .append("0").append(S_US) // Sales tax data
                .append("0").append(S_US) // Gratuity tax data
                .append("0").append(S_US) // Utility tax data
                .append("0").append(S_US) // Fuel tax data
                .append("").append(S_US) // Purchase fee data
                .append("") // Fee 2
            append(S_FS) // Reserved
                .append("").append(S_US) // Encrypted Tracts
                .append("").append(S_US) // Entry Method
                .append("").append(S_US) // POSBatch
                .append("").append(S_US) // POSTicket
                .append("").append(S_US) // Auth
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // BIN
                .append("").append(S_US) // Scheme Transaction Identifier
                .append("") // Scheme Data
            // A null authorizationUuid is written as an empty subfield here, while the JSON in the
            // last group inserts it through a string template and therefore shows the text null.
            append(S_FS)
                .append(transactionData.authorizationUuid ?: "").append(S_US) // The ePayment unique transaction identification set by the gateway if passed in the authorization
                .append(transactionData.transactionUUID).append(S_US) // The trace number of the transaction for which this response is being sent
                .append(System.currentTimeMillis()) // The Unix time in ms
            append(S_FS).append("").append(S_FS) // Reserved
                .append("").append(S_FS) // Reserved
                .append("") // Reserved
            append(S_FS).append("").append(S_US) // Pseudo PAN
                .append("").append(S_US) // Hello Trans Hash
                .append("").append(S_US) // Trans Hash
                .append("").append(S_US) // Encrypted Hash
                .append("").append(S_US) // Hash ID
                .append("").append(S_US) // Serial Number Version
                .append("").append(S_US) // Firmware Version
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved for future use
                .append("") // Reserved for future use
            // The JSON is assembled by string interpolation with no escaping, so the
            // authorizationUuid must not contain quote characters for it to stay valid JSON.
            append(S_FS).append("{\"status\":\"captured\",\"authorizationId\":\"${transactionData.authorizationUuid}\"}").append(S_FS) // Transaction ref, Reserved
        }
    }

    /**
     * Builds a successful increment response from the increment response
     */
    internal fun buildSuccessfulIncrementResponse(
        transactionData: TransactionData,
        incrementResponse: IncrementResponse
    ): String {

        // Same structure as the capture response; it differs only in message texts, the group code
        // "06", and a trailing JSON that also echoes transactionData.amount.
        return buildString {
            append(S_STX).append("1.28").append(S_FS) // Protocol version
            append("T01").append(S_FS) // Transport Header
            append("1.37").append(S_FS) // Status Required
            append("000000").append(S_FS) // Response Code
            append("Incremented").append(S_FS) // Response Message
            // Status Required Detail-
            append("0").append(S_US) // Authorization status
            append("Increment successful").append(S_US) // Auth code
            append("").append(S_US) // Auth source
            append("").append(S_US) // Reserved
            append("").append(S_US) // Reserved
            append("") // Response method
            append(S_FS).append("06").append(S_FS) // Commercial Card Type Not Returned, Token Not Returned
            append(transactionData.amount).append(S_US) // Amount
                .append("0").append(S_US) // Tip amount
                .append("0").append(S_US) // Sales tax data
                .append("0").append(S_US) // Gratuity tax data
                .append("0").append(S_US) // Utility tax data
                .append("0").append(S_US) // Fuel tax data
                .append("").append(S_US) // Purchase fee data
                .append("") // Fee 2
            append(S_FS) // Reserved
                .append("").append(S_US) // Encrypted Tracts
                .append("").append(S_US) // Entry Method
                .append("").append(S_US) // POSBatch
                .append("").append(S_US) // POSTicket
                .append("").append(S_US) // Auth
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // BIN
                .append("").append(S_US) // Scheme Transaction Identifier
                .append("") // Scheme Data
            append(S_FS)
                .append(transactionData.authorizationUuid ?: "").append(S_US) // The ePayment unique transaction identification set by the gateway if passed in the authorization
                .append(transactionData.transactionUUID).append(S_US) // The trace number of the transaction for which this response is being sent
                .append(System.currentTimeMillis()) // The Unix time in ms
            append(S_FS).append("").append(S_FS) // Reserved
                .append("").append(S_FS) // Reserved
                .append("") // Reserved
            append(S_FS).append("").append(S_US) // Pseudo PAN
                .append("").append(S_US) // Hello Trans Hash
                .append("").append(S_US) // Trans Hash
                .append("").append(S_US) // Encrypted Hash
                .append("").append(S_US) // Hash ID
                .append("").append(S_US) // Serial Number Version
                .append("").append(S_US) // Firmware Version
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved
                .append("").append(S_US) // Reserved for future use
                .append("") // Reserved for future use
            append(S_FS).append("{\"status\":\"incremented\",\"authorizationId\":\"${transactionData.authorizationUuid}\",\"amount\":\"${transactionData.amount}\"}").append(S_FS) // Transaction ref, Reserved
        }
    }

    /**
     * Builds an error response
     */
    private fun buildErrorResponse(errorMessage: String): String {
        // Minimal failure message: header, failure code "100000" and the caller's text, ending
        // with S_FS and no S_ETX; the same shape is reused as the [pax]-less early return in the
        // authorization builder.
        return buildString {
            append(S_STX).append("1.28").append(S_FS) // Protocol version
            append("T01").append(S_FS) // Transport Header
            append("1.37").append(S_FS) // Status Required
            append("100000").append(S_FS) // Response Code
            append(errorMessage).append(S_FS) // Response Message
        }
    }

    /**
     * Builds an aborted response (for cancellations)
     */
    internal fun buildAbortedResponse(reason: String): String {
        // Like buildErrorResponse, but the message field is the fixed text "Aborted " (with a
        // trailing space) and the caller's reason follows as an extra field.
        return buildString {
            append(S_STX).append("1.28").append(S_FS) // Protocol version
            append("T01").append(S_FS) // Transport Header
            append("1.37").append(S_FS) // Status Required
            append("100000").append(S_FS) // Response Code
            append("Aborted ").append(S_FS) // Response Message
            append(reason).append(S_FS) // Reason
        }
    }

    /**
     * Builds a device offline response
     */
    private fun buildDeviceOfflineResponse(): String {
        // Same header and failure code as buildErrorResponse, with the fixed message
        // "DeviceOffline"; buildDeviceOfflineResponseAndSwitchBack wraps it.
        return buildString {
            append(S_STX).append("1.28").append(S_FS) // Protocol version
            append("T01").append(S_FS) // Transport Header
            append("1.37").append(S_FS) // Status Required
            append("100000").append(S_FS) // Response Code
            append("DeviceOffline").append(S_FS) // Response Message
        }
    }

    /**
     * Extracts the command type from decoded hardware request
     */
    private fun getCommandType(decodedString: String): String? {
        // Only the first S_FS field is examined; the STX branches treat the prefix as a single
        // character. Examples: "<STX>T00" gives "T00", "<STX>AB" gives "AB", "T00xyz" gives "T00",
        // and "AB" is returned as is. Any exception is logged and turned into null.
        try {
            val parts = decodedString.split(S_FS)
            if (parts.isNotEmpty()) {
                val commandPart = parts[0]

                // Handle different request formats
                return when {
                    commandPart.startsWith(S_STX) && commandPart.length >= 4 -> {
                        // Extract the three characters after the STX prefix
                        commandPart.substring(1, 4)
                    }
                    commandPart.startsWith(S_STX) -> {
                        // Fallback: remove STX prefix if it's attached
                        commandPart.substring(1)
                    }
                    commandPart.length >= 3 -> {
                        // Standard format: first 3 characters
                        commandPart.substring(0, 3)
                    }
                    else -> commandPart
                }
            }
            return null
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error getting command type: ${e.message}")
            return null
        }
    }

    /**
     * Checks if the decoded string is a batch/reconcile request (B00)
     */
    private fun isBatchReconcileRequest(decodedString: String): Boolean {
        // Matches only when the first field begins with "B00" directly; unlike getCommandType, an
        // S_STX-prefixed first field does not match.
        try {
            val parts = decodedString.split(S_FS)
            if (parts.isNotEmpty()) {
                val commandPart = parts[0]
                return commandPart.startsWith("B00")
            }
            return false
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error checking batch/reconcile request: ${e.message}")
            return false
        }
    }

    /**
     * Processes batch/reconcile requests
     */
    private fun processBatchReconcile(decodedString: String): String {
        Log.d("gateService xxx", "======= PROCESSING BATCH/RECONCILE REQUEST =======")
        Log.d("gateService xxx", "Decoded batch request: $decodedString")

        // A null terminal skips the latch entirely and returns a "Terminal not connected" B01
        // error at once.
        val terminal: Terminal? = awaitConnectedTerminal("batch")
        if (terminal != null) {
            // The latch is counted down exactly once, by whichever of onReconcileFailure or
            // onReconcileCompleted runs; the response is written on the callback's thread and read
            // here only after await returns.
            val latch = CountDownLatch(1)
            val batchResult = Ref.ObjectRef<String>()
            batchResult.element = ""

            terminal.reconcile(BatchReconcileListener(batchResult, this, latch))

            try {
                // Waits at most 30 seconds. On timeout a "Batch timeout" error is returned; a
                // callback that arrives later still assigns response and starts its switch thread,
                // but that response is never returned.
                val completed = latch.await(30, TimeUnit.SECONDS)
                if (!completed) {
                    Log.e("gateService xxx", "Batch/reconcile timeout")
                    return buildBatchErrorResponse("Batch timeout")
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so code further up the calling thread can still see
                // the interruption.
                Thread.currentThread().interrupt()
                Log.e("gateService xxx", "Batch/reconcile interrupted: ${e.message}")
                return buildBatchErrorResponse("Batch interrupted")
            }

            val response = batchResult.element
            Log.d("gateService xxx", "Batch/reconcile completed with result: $response")

            // Try to switch back automatically after the batch, success or failure
            Thread {
                // Sequence: wait 200 ms, call tryAutomaticSwitch, wait 1000 ms, then check the
                // foreground app; an interrupt during either sleep ends the thread with the
                // interrupt flag restored and no notification.
                try {
                    Thread.sleep(200) // Brief pause before switching back
                    Log.d("gateService xxx", "Batch completed - attempting automatic switch back to ObvoRia")
                    tryAutomaticSwitch()

                    // Wait and check if automatic switch worked
                    Thread.sleep(1000)
                    val currentApp = getCurrentForegroundApp()
                    // The switch counts as successful if the foreground app equals
                    // previousAppPackage, or its package name contains the POS token checked
                    // here, or this app is no longer in the foreground; only when all three fail
                    // is the notification shown.
                    if (currentApp == previousAppPackage ||
                        (currentApp != null && currentApp.contains("obvoria")) ||
                        !isAppInForeground()) {
                        Log.d("gateService xxx", "Automatic switch successful after batch")
                    } else {
                        Log.d("gateService xxx", "Automatic switch failed after batch, showing notification as backup")
                        showReturnToPosAppNotification()
                    }
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
            return response
        } else {
            Log.e("gateService xxx", "Terminal not connected for batch/reconcile")
            return buildBatchErrorResponse("Terminal not connected")
        }
    }

    /**
     * Builds a successful B01 batch response with proper PAX format
     */
    internal fun buildSuccessfulBatchResponse(transactionCount: String, totalAmountCents: String, originalResponse: String = ""): String {
        // Field layout: STX plus "0", command, version, return code "000000", reply "OK", a status
        // group of S_US subfields, count and amount groups, a timestamp, reserved fields, the
        // optional original response, and the DR/CR groups, closed by S_ETX.
        Log.d("gateService xxx", "Building successful batch response - Count: $transactionCount, Amount: $totalAmountCents cents")

        // Fourteen digits from year down to second in the device's default time zone; Locale.ROOT
        // keeps the digits ASCII whatever the user's locale.
        val currentTimestamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(Date())

        val response = buildString {
            append("${S_STX}0")           // STX with 0
            append(S_FS)
            append("B01")                  // Command
            append(S_FS)
            append("1.63")                 // Protocol Version
            append(S_FS)
            append("000000")               // ReturnCode - Success
            append(S_FS)
            append("OK")                   // ReplyMsg
            append(S_FS)
            append("0").append(S_US).append(" ACCEPTED").append(S_US)
                   .append("").append(S_US)
                   .append("").append(S_US)  // TxnEntryMode
                   .append("").append(S_US)  // Force Batch
                   .append("305")            // Disconnect Timeout
            append(S_FS)
            // Each group is the value followed by six "=0" subfields, e.g. count "1" gives
            // "1=0=0=0=0=0=0" and amount "1500" gives "1500=0=0=0=0=0=0".
            append(transactionCount).append("=0=0=0=0=0=0")  // Transaction count
            append(S_FS)
            append(totalAmountCents).append("=0=0=0=0=0=0")  // Amounts in cents
            append(S_FS)
            append(currentTimestamp)       // Current timestamp
            append(S_FS)
            append("")                     // Host used
            append(S_FS)
            append("")                     // Response code
            append(S_FS)
            append("")                     // Reserved
            append(S_FS)
            append("")                     // Reserved
            append(S_FS)
            append("")                     // Reserved
            append(S_FS)

            append(originalResponse)       // Response message (original WeldaRia response)
            append(S_FS)
            append("")                     // Reserved
            append(S_FS)
            append("")                     // Reserved
            append(S_FS)

            append("0=0=0=0=0=0")          // DR fields
            append(S_FS)
            append("0=0=0=0=0=0")          // CR fields
            append(S_ETX)                  // ETX
        }

        Log.d("gateService xxx", "Built batch response: $response")
        // The Base64 form is only written to the log; callers receive the raw text.
        val encoded = Base64.encodeToString(response.toByteArray(), Base64.NO_WRAP)
        Log.d("gateService xxx", "Encoded batch response: $encoded")
        return response
    }

    /**
     * Builds an error B01 batch response with proper PAX format
     */
    internal fun buildBatchErrorResponse(errorMessage: String): String {
        // Same opening fields as the success message but with return code "000100", and the
        // caller's text in ReplyMsg.
        Log.d("gateService xxx", "Building batch error response: $errorMessage")

        val response = buildString {
            append("${S_STX}0")           // STX with 0
            append(S_FS)
            append("B01")                  // Command
            append(S_FS)
            append("1.63")                 // Protocol Version
            append(S_FS)
            append("000100")               // ReturnCode - Error
            append(S_FS)
            append(errorMessage)           // ReplyMsg

            // Empty fields for error response - error messages don't need sub-fields
            repeat(14) {
                append(S_FS)               // Field separator
                append("")                 // Empty field
            }
            append(S_ETX)                  // ETX
        }

        return response
    }

    /**
     * Build error response and attempt to switch back to ObvoRia automatically
     */
    internal fun buildErrorResponseAndSwitchBack(errorMessage: String): String {
        // Returns the error message immediately; the switch-back runs on a separate thread and
        // cannot change what is returned.
        val errorResponse = buildErrorResponse(errorMessage)

        // Try to switch back to ObvoRia after a brief delay
        Thread {
            try {
                // 500 ms here versus 200 ms in the reconcile callbacks; after that the same
                // tryAutomaticSwitch, 1000 ms wait and three-way foreground check decide whether
                // the notification appears.
                Thread.sleep(500) // Show error state briefly

                Log.d("gateService xxx", "Error occurred: '$errorMessage' - attempting automatic switch back to ObvoRia")

                // Try automatic switch first
                tryAutomaticSwitch()

                // Wait and check if automatic switch worked
                Thread.sleep(1000)
                val currentApp = getCurrentForegroundApp()
                if (currentApp == previousAppPackage ||
                    (currentApp != null && currentApp.contains("obvoria")) ||
                    !isAppInForeground()) {
                    Log.d("gateService xxx", "Automatic switch successful after error")
                } else {
                    Log.d("gateService xxx", "Automatic switch failed after error, showing notification as backup")
                    showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        return errorResponse
    }

    /**
     * Build device offline response and attempt to switch back to ObvoRia automatically
     */
    internal fun buildDeviceOfflineResponseAndSwitchBack(): String {
        // Same pattern as buildErrorResponseAndSwitchBack: the offline message is returned at
        // once, and the background thread waits 500 ms, tries the switch, waits 1000 ms, then
        // shows the notification only if the POS app is still not in front.
        val offlineResponse = buildDeviceOfflineResponse()

        // Try to switch back to ObvoRia after a brief delay
        Thread {
            try {
                Thread.sleep(500) // Show error state briefly

                Log.d("gateService xxx", "Device offline error - attempting automatic switch back to ObvoRia")

                // Try automatic switch first
                tryAutomaticSwitch()

                // Wait and check if automatic switch worked
                Thread.sleep(1000)
                val currentApp = getCurrentForegroundApp()
                if (currentApp == previousAppPackage ||
                    (currentApp != null && currentApp.contains("obvoria")) ||
                    !isAppInForeground()) {
                    Log.d("gateService xxx", "Automatic switch successful after device offline error")
                } else {
                    Log.d("gateService xxx", "Automatic switch failed after device offline error, showing notification as backup")
                    showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        return offlineResponse
    }

    /*
     * Builds the reply text for card results. Each private transform method takes a WeldaRia purchase,
     * refund, transaction or reverse result, parses its receipt JSON, and reads the auth code, amount,
     * card and reference values from it. It then lays these out as a frame: it starts with S_STX,
     * separates fields with S_FS and separates subfields with S_US. The three separators are shared by
     * every method and must be set before any transform runs. Only the purchase path reads
     * currentPurchaseTable. An exception inside any method's try block produces a short error frame
     * instead.
     */
    /**
     * Converts a purchase result into a reply frame. transaction supplies the fallback id when the
     * receipt has no transaction_uuid, and tipAmount fills the third subfield of the amount block.
     * signRequested and signatureData go to PaxProtocol.buildSignatureParams, and a non-empty
     * result is added to the tag block.
     */
    internal fun transformWeldaRiaPurchaseResponse(
        purchaseResponse: PurchaseResponse,
        transaction: TransactionResponse?,
        expectedAmount: Long,
        tipAmount: Long = 0L,
        signRequested: Boolean = false,
        signatureData: String? = null,
    ): String {
        // Exceptions thrown inside this block, from JSON parsing or field reads, come back as the
        // short error frame built in the catch instead of propagating to the caller.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia purchase response transformation (SDK 0.0.111+)")

            // Extract receipt from lastReceipt
            val receipt = purchaseResponse.lastReceipt
            if (receipt == null) {
                // A null receipt returns this bare text with no S_STX or separators, so a reader
                // expecting the framed layout has to recognise it separately.
                return "ERROR: No receipt in response"
            }

            val receiptData = receipt.data
            // receipt.data must be a JSON object text; anything else throws JSONException, and the
            // catch turns that into the error frame.
            val receiptJson = JSONObject(receiptData)

            Log.d("gateService xxx", "Receipt JSON: $receiptJson")

            // Extract purchase response details
            val status = purchaseResponse.status?.toString() ?: ""
            // Approval depends only on the status text, compared without case, so APPROVED and
            // approved both count. A null status becomes an empty string and gives a declined
            // reply.
            val isApproved = status.equals("approved", ignoreCase = true)

            // Extract from receipt data
            val authCode = receiptJson.optString("auth_code", "")
            // optString returns the given empty fallback when a key is absent, so a missing field
            // yields an empty subfield instead of an exception. The amount is copied as text, not
            // reformatted.
            val actualAmount = receiptJson.optString("amount", "")
            val actionCode = receiptJson.optString("action_code", "")

            // Card details from receipt
            val cardObj = receiptJson.optJSONObject("card")
            // When the receipt has no card object, cardObj is null and every card value below
            // falls back to an empty string.
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            // The card type comes from PaxProtocol.cardType, given the brand code, the whole
            // receipt text and the pan together.
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            // pan_suffix is used when present. Otherwise the last four characters of pan are used,
            // the whole pan if it is shorter, and empty if pan is empty.
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)

            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // The two halves swap places: exp "0927" becomes "2709". Any other length,
                // including an empty value, passes through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else cardExpDate

            // RRN (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // Only the trailing digits are kept: rrn "412345678901" becomes "8901". A value of
            // three characters or fewer is kept whole.
            var rrn = receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)

            // Terminal info from receipt
            val terminalId = receiptJson.optString("tid", "")
            val transactionId = transaction?.id ?: ""
            // The receipt's transaction_uuid wins. When it is absent, transaction.id is used, and
            // when transaction is null as well the field is empty.
            val transactionUuid = receiptJson.optString("transaction_uuid", transactionId)
            val token = receiptJson.optString("token", "")

            // Response code and text
            val responseCode = if (isApproved) "000000" else "100000"
            val responseText = if (isApproved) "Approved" else "Declined"

            // If approved, action code should be "0"
            val finalActionCode = if (isApproved) "0" else actionCode

            // Requested tip amount
            val tipAmountToPrint = tipAmount.toString()

            // Invoice number is the current timestamp
            // Convert rrn String to Int (0 when not numeric)
            val rrnIntValue = rrn.toIntOrNull() ?: 0
            // Taken from the clock when the reply is built, not from the receipt, so building a
            // reply twice for the same result gives two different invoice numbers.
            val invoiceNumber = System.currentTimeMillis().toString()
            
            // Build response
            val s = StringBuilder()
            // The header is the start marker followed by three fixed version values, each closed
            // by S_FS. The error path writes the same header, so a reader can parse it before
            // knowing the outcome.
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append(responseCode).append(S_FS)
            s.append(responseText).append(S_FS)
            // The result block has six subfields: action code, raw status text, auth code, token
            // and two empty trailing values.
            s.append(finalActionCode).append(S_US)
                .append(status).append(S_US)
                .append(authCode).append(S_US)
                .append(token).append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            // Fixed transaction-type value; the refund, transaction and reverse methods write the
            // same 02.
            s.append("02").append(S_FS)
            // The amount block has eight subfields: receipt amount, 0, the requested tip, three
            // more zeros and two empties. For tipAmount 150 the third subfield reads 150.
            s.append(actualAmount).append(S_US)
                .append("0").append(S_US)
                .append(tipAmountToPrint).append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            // The card block has eleven subfields: last four digits, fixed 01, swapped expiry,
            // three empties, card type, three empties and a fixed 1.
            s.append(cardPanLast4).append(S_US)
                .append("01").append(S_US)
                .append(cardExpDateMMYY).append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append(cardType).append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("1")
            s.append(S_FS)
            // rrnIntValue is written in decimal, so leading zeros are lost: rrn "0042" appears as
            // 42, and a non-numeric rrn, which toIntOrNull turns into 0, appears as 0.
            s.append(rrnIntValue).append(S_US)
                .append(transactionUuid).append(S_US)
                .append(invoiceNumber)
            s.append(S_FS)
            // After three empty fields comes the tag block. It holds the fixed labels TVR=, TSI=,
            // AID=, ARC= and IAD= with no values, empty placeholders and a 0= entry. The optional
            // table and signature entries below join this same block before it closes.
            s.append("").append(S_FS)   // ADDITIONAL_FIELD (empty)
                .append("").append(S_FS)   // AMOUNT_AUTHORIZED (empty)
                .append("").append(S_FS)   // AMOUNT_HANDLING_FEE (empty)
                .append("TVR=").append(S_US)
                .append("TSI=").append(S_US)
                .append("AID=").append(S_US)
                .append("ARC=").append(S_US)
                .append("IAD=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("0=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("")
            
            val tableValue = currentPurchaseTable
            // Each optional entry carries its own leading S_US, so when the label is empty the
            // block simply ends at its last fixed entry, with no stray separator.
            if (tableValue.isNotEmpty()) {
                s.append(S_US).append("TABLE=").append(tableValue)
            }

            val signParams = PaxProtocol.buildSignatureParams(signRequested, signatureData)
            // The signature entry is appended after the table entry when both exist, so their
            // order within the block is fixed.
            if (signParams.isNotEmpty()) s.append(S_US).append(signParams)

            // Closes the tag block. The SDK object's toString() then becomes the final field,
            // followed by a trailing S_FS.
            s.append(S_FS)
            // Raw response
            s.append(purchaseResponse.toString()).append(S_FS)

            Log.d("gateService xxx", "Transformed purchase response: $s")
            s.toString()
        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace.
            Log.e("gateService xxx", "Error transforming WeldaRia purchase response: ${e.message}")

            // The error frame keeps the normal header but goes straight from response text to the
            // raw response, so it has far fewer fields than a normal reply. Its code, 100000, is
            // the same as a decline.
            val s = StringBuilder()
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append("100000").append(S_FS)
            // A null exception message is interpolated as the text null.
            s.append("Error: ${e.message}").append(S_FS)
            s.append(purchaseResponse.toString()).append(S_FS)
            s.toString()
        }
    }

    // Parse WeldaRia refund response and convert to the reply format
    internal fun transformWeldaRiaRefundResponse(refundResponse: RefundResponse, refundAmount: Long): String {
        // Follows the same steps as the purchase method, reading from refundResponse.lastReceipt.
        // In the reply, the tip subfield is always 0, no TABLE or signature entries are added, and
        // the fallback id comes from refundResponse.lastTransaction.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia refund response transformation (SDK 0.0.111+)")

            // Extract receipt from lastReceipt
            val receipt = refundResponse.lastReceipt
            if (receipt == null) {
                // As with purchase, a missing receipt returns unframed text rather than a reply
                // frame.
                return "ERROR: No receipt in response"
            }

            val receiptData = receipt.data
            // Receipt text that is not a JSON object throws here and is handled by the catch
            // below.
            val receiptJson = JSONObject(receiptData)

            Log.d("gateService xxx", "Refund Receipt JSON: $receiptJson")

            // Extract REFUND response details
            val status = refundResponse.status?.toString() ?: ""
            // Status alone decides approval; a null status yields empty text and a declined reply.
            val isApproved = status.equals("approved", ignoreCase = true)

            // Extract from receipt data
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            // Declared var because an approved refund replaces it with 0 below. A declined refund
            // keeps the receipt's action code, or an empty value if the receipt has none.
            var actionCode = receiptJson.optString("action_code", "")

            // Card details from receipt
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            // Same fallback as purchase: pan_suffix first, otherwise the last four characters of
            // pan.
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)

            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "1130" becomes "3011"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else {
                cardExpDate
            }

            // RRN from receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // Read only to supply a fallback id when the receipt has no transaction_uuid.
            val transaction = refundResponse.lastTransaction
            var rrn = receiptJson.optString("rrn", "")
            // rrn "987654321" is cut to "4321".
            if (rrn.length >= 4) rrn = rrn.takeLast(4)

            // Terminal info from receipt
            val terminalId = receiptJson.optString("tid", "")
            val transactionId = transaction?.id ?: ""
            val transactionUuid = receiptJson.optString("transaction_uuid", transactionId)
            val token = receiptJson.optString("token", "")

            // Response code and text
            val responseCode = if (isApproved) "000000" else "100000"
            val responseText = if (isApproved) "Approved" else "Declined"

            // If approved, action code should be "0"
            if (isApproved) actionCode = "0"

            // toIntOrNull means a non-numeric rrn is written as 0 instead of throwing, and "0042"
            // is written as 42.
            val rrnIntValue = rrn.toIntOrNull() ?: 0
            val invoiceNumber = System.currentTimeMillis().toString()
            
            val s = StringBuilder()
            // The header is identical to the purchase reply, so one parser can read the first
            // fields of both.
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append(responseCode).append(S_FS)
            s.append(responseText).append(S_FS)
            s.append(actionCode).append(S_US)
                .append(status).append(S_US)
                .append(authCode).append(S_US)
                .append(token).append(S_US)
                .append("").append(S_US)   // Empty time
                .append("")
            s.append(S_FS)
            // The refund also writes 02 in the transaction-type field, the same value as a
            // purchase.
            s.append("02").append(S_FS)
            // The amount block is the receipt amount, five zeros and two empties; the third
            // position, which carries the tip in a purchase, is 0 here.
            s.append(actualAmount).append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            s.append(cardPanLast4).append(S_US)
                .append("01").append(S_US)
                .append(cardExpDateMMYY).append(S_US)
                .append("").append(S_US)  // Card holder name
                .append("").append(S_US)  // Currency
                .append("").append(S_US)  // Reference number
                .append(cardType).append(S_US)
                .append("").append(S_US)  // Application label
                .append("").append(S_US)  // AID
                .append("").append(S_US)  // Online/Offline PIN
                .append("1")              // Is contactless
            s.append(S_FS)
            // The reference block holds the decimal rrn, the transaction uuid and the clock-based
            // invoice number.
            s.append(rrnIntValue).append(S_US)
                .append(transactionUuid).append(S_US)
                .append(invoiceNumber)
            s.append(S_FS)
            s.append("").append(S_FS)   // ADDITIONAL_FIELD (empty)
                .append("").append(S_FS)   // AMOUNT_AUTHORIZED (empty)
                .append("").append(S_FS)   // AMOUNT_HANDLING_FEE (empty)
                .append("TVR=").append(S_US)
                .append("TSI=").append(S_US)
                .append("AID=").append(S_US)
                .append("ARC=").append(S_US)
                .append("IAD=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("0=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("")
            // Closes the tag block with only the fixed entries; unlike purchase, no TABLE or
            // signature entry is added.
            s.append(S_FS)
            // Raw response
            s.append(refundResponse.toString()).append(S_FS)

            Log.d("gateService xxx", "Transformed refund response: $s")
            s.toString()
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error transforming WeldaRia refund response: ${e.message}")

            // The error frame has the same shape as the purchase one: the header, 100000, the
            // message text, then the raw response.
            val s = StringBuilder()
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append("100000").append(S_FS)
            s.append("Error: ${e.message}").append(S_FS)
            s.append(refundResponse.toString()).append(S_FS)
            s.toString()
        }
    }

    // Parse WeldaRia response and convert to the reply format
    private fun transformWeldaRiaResponse(response: TransactionResponse, expectedAmount: Long): String {
        // Unlike the two methods above, the receipt comes from the first entry of response.events.
        // Approval, rrn and status text also come from that event.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia response transformation")
            
            // Extract events list and get first event
            val events = response.events
            if (events.isEmpty()) {
                // An empty event list returns this bare text without framing.
                return "ERROR: No events in response"
            }
            
            // Only the first event is used; later events in the list do not affect the reply.
            val firstEvent = events.first()
            val receipt = firstEvent.receipt
            val receiptData = receipt.data
            
            // Parse receipt data JSON
            val receiptJson = JSONObject(receiptData)
            
            Log.d("gateService xxx", "Receipt JSON: $receiptJson")
            
            // Extract fields from first event and receipt
            val approved = firstEvent.status.toString().equals("approved", ignoreCase = true)
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            var actionCode = receiptJson.optString("action_code", "")
            
            // Extract card details
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            // pan_suffix is preferred; when it is empty, the next lines fall back to the tail of
            // pan.
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)
            
            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "0526" becomes "2605"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else cardExpDate
            
            // RRN from the event, else from the receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // The event's rrn takes priority, and the receipt's rrn is used only when the event's
            // is null. An event rrn that is non-null but empty therefore stays empty.
            var rrn = firstEvent.rrn ?: receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)
            
            // Terminal info
            val terminalId = receiptJson.optString("tid", "")
            // Falls back to response.id when the receipt has no transaction_uuid.
            val transactionUuid = receiptJson.optString("transaction_uuid", response.id)
            val token = receiptJson.optString("token", "")
            
            // Extract response code and text
            val responseCode = if (approved) "000000" else "100000"
            // An approved event also forces the action code to 0 just below; otherwise the
            // receipt's action code is kept.
            val responseText = if (approved) "Approved" else "Declined"

            // If approved, action code should be "0"
            if (approved) actionCode = "0"

            // Status for response
            val statusText = firstEvent.status.toString()
            
            // Convert to integers for numeric fields
            val rrnIntValue = rrn.toInt()
            // toInt() on the previous line throws NumberFormatException for an empty or
            // non-numeric rrn, which sends control to the catch and its error frame. A value such
            // as "0042" becomes 42.
            Log.d("gateService xxx","transformWeldaRiaResponse: $rrnIntValue")
            // Invoice number comes from the clock at build time.
            val invoiceNumber = System.currentTimeMillis().toString()
            
            // Build response
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append(responseCode).append(S_FS)             // RESPONSE_CODE
                append(responseText).append(S_FS)             // RESPONSE_TEXT
                append(actionCode).append(S_US)               // ACTION_CODE
                    .append(statusText).append(S_US)          // EMV_RESULT_CODE (status)
                    .append(authCode).append(S_US)            // EMV_AUTH_CODE (from receipt)
                    .append(token).append(S_US)               // EMV_AID (from receipt)
                    .append("").append(S_US)                  // EMV_RESULT_TEXT (empty)
                    .append("")                               // GENERATED_TIME_STAMP (empty)
                append(S_FS)                                  // End of response message
                append("02").append(S_FS)                     // TRANSACTION_TYPE
                // The tip position is fixed at 0 here, unlike the purchase reply.
                append(actualAmount).append(S_US)             // AMOUNT_TRANS
                    .append("0").append(S_US)                 // AMOUNT_CASHBACK
                    .append("0").append(S_US)                 // AMOUNT_TIP
                    .append("0").append(S_US)                 // AMOUNT_TAX
                    .append("0").append(S_US)                 // AMOUNT_CURRENCY_CONV (0 for purchase)
                    .append("0").append(S_US)                 // CASH_ADVANCE
                    .append("").append(S_US)                  // ADDITIONAL_FIELD (empty)
                    .append("")                               // FIELD_SEPARATOR (empty)
                append(S_FS)                                  // End of transaction details
                append(cardPanLast4).append(S_US)             // CARD_CCNUMBER
                    .append("01").append(S_US)                // CARD_STATUS
                    .append(cardExpDateMMYY).append(S_US)     // CARD_EXPTIME
                    .append("").append(S_US)                  // CARD_HOLDER_NAME (empty)
                    .append("").append(S_US)                  // CURRENCY (empty)
                    .append("").append(S_US)                  // REFERENCE_NUMBER (empty)
                    .append(cardType).append(S_US)            // CARD_TYPE
                    .append("").append(S_US)                  // APPLICATION_LABEL
                    .append("").append(S_US)                  // AID
                    .append("").append(S_US)                  // ONLINE_OFFLINE_PIN
                    .append("1")                              // IS_CONTACTLESS (always "1")
                append(S_FS)                                  // End of card details
                append(rrnIntValue).append(S_US)              // ECR_TRANS_REF (rrn)
                    .append(transactionUuid).append(S_US)     // ECR_MULTI_TXN_REF (transactionUuid)
                    .append(invoiceNumber)                    // ECR_INVOICE_NUMBER (timestamp)
                append(S_FS)                                  // End of electronic data
                append("").append(S_FS)                       // ADDITIONAL_FIELD (empty)
                    .append("").append(S_FS)                  // AMOUNT_AUTHORIZED (empty)
                    .append("").append(S_FS)                  // AMOUNT_HANDLING_FEE (empty)
                    .append("TVR=").append(S_US)              // TC_TERMINAL_VERIFICATION_RESULT
                    .append("TSI=").append(S_US)              // TC_TRANSACTION_STATUS
                    .append("AID=").append(S_US)              // TC_APPLICATION_ID
                    .append("ARC=").append(S_US)              // TC_AUTHORIZATION_RESPONSE_CODE
                    .append("IAD=").append(S_US)              // TC_ISSUER_APPLICATION_DATA
                    .append("").append(S_US)                  // TVR_BYTE1_BITX
                    .append("").append(S_US)                  // TVR_BYTE5_BITY
                    .append("").append(S_US)
                    .append("0=").append(S_US)                     // TC_DEBUG_TAGS
                    .append("").append(S_US)                  // EMV signature
                    .append("").append(S_US)                  // EMV amount authorization
                    .append("").append(S_US)                  // EMV cardholder name
                    .append("")
                append(S_FS)                                  // End of extended tags
            }
            
            // Raw response
            val receiptXml = response.toString()
            // The whole TransactionResponse text becomes the last field, followed by a closing
            // S_FS.
            s.append(receiptXml).append(S_FS)
            
            Log.d("gateService xxx", "Transformed response: $s")
            
            s.toString()
            
        } catch (e: Exception) {
            // Only the message is logged. The error frame below is the same short shape used by
            // the purchase and refund methods.
            Log.e("gateService xxx", "Error transforming WeldaRia response: ${e.message}")
            
            // Return error response in the reply format
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append("100000").append(S_FS)                 // RESPONSE_CODE (error)
                append("Error: ${e.message}").append(S_FS)    // RESPONSE_TEXT
                append(response.toString()).append(S_FS)      // Raw response
            }
            
            s.toString()
        }
    }

    // Parse WeldaRia REVERSE response and convert to the reply format
    private fun transformWeldaRiaReverseResponse(response: TransactionResponse, reverseAmount: Long): String {
        // Follows the event-based steps of transformWeldaRiaResponse but reports Reversed or
        // Reverse Failed. The result block holds Reverse successful or the raw event status, and
        // the reply ends with a small JSON summary instead of the SDK object's text.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia reverse response transformation")
            
            // Extract events list and get first event
            val events = response.events
            if (events.isEmpty()) {
                // An empty event list returns this bare text without framing.
                return "ERROR: No events in response"
            }
            
            // Only the first event is read; its status decides approval and its rrn is preferred
            // over the receipt's.
            val firstEvent = events.first()
            val receipt = firstEvent.receipt
            val receiptData = receipt.data
            
            // Parse receipt data JSON
            val receiptJson = JSONObject(receiptData)
            
            Log.d("gateService xxx", "Reverse Receipt JSON: $receiptJson")
            
            // Extract fields from first event and receipt
            val approved = firstEvent.status.toString().equals("approved", ignoreCase = true)
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            // Kept as val; finalActionCode below chooses between 0 and this value.
            val actionCode = receiptJson.optString("action_code", "")
            
            // Extract card details
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            // The card type is derived the same way as in the other three methods, so all replies
            // share one card-type scheme.
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)
            
            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "0331" becomes "3103"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else {
                cardExpDate
            }
            
            // RRN from the event, else from the receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // The event's rrn wins, and the receipt's is used only when the event's is null. The
            // next line keeps the last four characters, so "55501234" becomes "1234".
            var rrn = firstEvent.rrn ?: receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)
            
            // Terminal info
            val terminalId = receiptJson.optString("tid", "")
            // Falls back to response.id when the receipt has no transaction_uuid.
            val transactionUuid = receiptJson.optString("transaction_uuid", response.id)
            val token = receiptJson.optString("token", "")
            
            // Response code and text based on event status
            val responseCode = if (approved) "000000" else "100000"
            // A reverse uses its own response texts, but the codes are the same: 000000 when
            // approved, 100000 otherwise.
            val responseText = if (approved) "Reversed" else "Reverse Failed"
            
            // If approved, action code should be "0"
            val finalActionCode = if (approved) "0" else actionCode

            // Response status for EMV_RESULT_CODE field
            val responseStatus = if (approved) "Reverse successful" else firstEvent.status.toString()
            
            // Convert to integers for numeric fields
            val rrnIntValue = rrn.toInt()
            // As in transformWeldaRiaResponse, toInt() above throws for an empty or non-numeric
            // rrn, and the reply becomes the Reverse Error frame.
            val invoiceNumber = System.currentTimeMillis().toString()

            // The field layout matches transformWeldaRiaResponse exactly; only the response text
            // and the result-status subfield differ.
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append(responseCode).append(S_FS)             // RESPONSE_CODE
                append(responseText).append(S_FS)             // RESPONSE_TEXT
                append(finalActionCode).append(S_US)          // ACTION_CODE
                    .append(responseStatus).append(S_US)      // EMV_RESULT_CODE (reverse status)
                    .append(authCode).append(S_US)            // EMV_AUTH_CODE (from receipt)
                    .append(token).append(S_US)               // EMV_AID (from receipt)
                    .append("").append(S_US)                  // EMV_RESULT_TEXT (empty)
                    .append("")                               // GENERATED_TIME_STAMP (empty)
                append(S_FS)                                  // End of response message
                append("02").append(S_FS)                     // TRANSACTION_TYPE
                append(actualAmount).append(S_US)             // AMOUNT_TRANS
                    .append("0").append(S_US)                 // AMOUNT_CASHBACK
                    .append("0").append(S_US)                 // AMOUNT_TIP
                    .append("0").append(S_US)                 // AMOUNT_TAX
                    .append("0").append(S_US)                 // AMOUNT_CURRENCY_CONV
                    .append("0").append(S_US)                 // CASH_ADVANCE
                    .append("").append(S_US)                  // ADDITIONAL_FIELD (empty)
                    .append("")                               // FIELD_SEPARATOR (empty)
                append(S_FS)                                  // End of transaction details
                append(cardPanLast4).append(S_US)             // CARD_CCNUMBER
                    .append("01").append(S_US)                // CARD_STATUS
                    .append(cardExpDateMMYY).append(S_US)     // CARD_EXPTIME
                    .append("").append(S_US)                  // CARD_HOLDER_NAME (empty)
                    .append("").append(S_US)                  // CURRENCY (empty)
                    .append("").append(S_US)                  // REFERENCE_NUMBER (empty)
                    .append(cardType).append(S_US)            // CARD_TYPE
                    .append("").append(S_US)                  // APPLICATION_LABEL
                    .append("").append(S_US)                  // AID
                    .append("").append(S_US)                  // ONLINE_OFFLINE_PIN
                    .append("1")                              // IS_CONTACTLESS (always "1")
                append(S_FS)                                  // End of card details
                append(rrnIntValue).append(S_US)              // ECR_TRANS_REF (rrn)
                    .append(transactionUuid).append(S_US)     // ECR_MULTI_TXN_REF (transactionUuid)
                    .append(invoiceNumber)                    // ECR_INVOICE_NUMBER (timestamp)
                append(S_FS)                                  // End of electronic data
                append("").append(S_FS)                       // ADDITIONAL_FIELD (empty)
                    .append("").append(S_FS)                  // AMOUNT_AUTHORIZED (empty)
                    .append("").append(S_FS)                  // AMOUNT_HANDLING_FEE (empty)
                    .append("TVR=").append(S_US)              // TC_TERMINAL_VERIFICATION_RESULT
                    .append("TSI=").append(S_US)              // TC_TRANSACTION_STATUS
                    .append("AID=").append(S_US)              // TC_APPLICATION_ID
                    .append("ARC=").append(S_US)              // TC_AUTHORIZATION_RESPONSE_CODE
                    .append("IAD=").append(S_US)              // TC_ISSUER_APPLICATION_DATA
                    .append("").append(S_US)                  // TVR_BYTE1_BITX
                    .append("").append(S_US)                  // TVR_BYTE5_BITY
                    .append("").append(S_US)
                    .append("0=").append(S_US)                     // TC_DEBUG_TAGS
                    .append("").append(S_US)                  // EMV signature
                    .append("").append(S_US)                  // EMV amount authorization
                    .append("").append(S_US)                  // EMV cardholder name
                    .append("")
                append(S_FS)                                  // End of extended tags
            }
            
            // Reverse status summary
            val reverseXml = """{"status":"reversed","original_transaction":"${transactionUuid}"}"""
            // The summary text is fixed apart from transactionUuid and does not change with
            // approved. It fills the last field, followed by a closing S_FS.
            s.append(reverseXml).append(S_FS)
            
            Log.d("gateService xxx", "Transformed reverse response: $s")
            
            s.toString()
            
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error transforming WeldaRia reverse response: ${e.message}")
            
            // Return error response in the reply format
            val s = StringBuilder().apply {
                // The error frame has the same short shape as the other methods, with the message
                // prefixed by Reverse Error, then the raw response text.
                append(S_STX)
                append("1.28").append(S_FS)
                append("T01").append(S_FS)
                append("1.37").append(S_FS)
                append("100000").append(S_FS)                 // RESPONSE_CODE (error)
                append("Reverse Error: ${e.message}").append(S_FS) // RESPONSE_TEXT
                append(response.toString()).append(S_FS)      // Raw response
            }
            
            s.toString()
        }
    }

    private fun runjobs(): String {
        var Response = ""
        Thread(Runnable {
            // Retrieve the trial value from SharedPreferences
            val sp = getSharedPreferences("sp", MODE_PRIVATE)
            val allSharedPreferences = sp.all
            var trial = allSharedPreferences["trial"].toString()

            // Create ServerSocket once and reuse it
            val serverSocket: ServerSocket
            try {
                serverSocket = ServerSocket(10009)
                posServerSocket = serverSocket
                Log.d("gateService xxx", "run: ServerSocket created once on port: ${serverSocket.localPort}")
            } catch (e: Exception) {
                Log.e("gateService xxx", "Failed to create ServerSocket: ${e.message}")
                return@Runnable
            }

            while (trial != "0") {
                try {
                    Log.d("gateService xxx", "++++++++xxxzzz run: serverSocket thread" + Thread.currentThread().name)
                    var i = 0

                    while (i < 500) {
                        i++
                        // Wait for an incoming client connection.
                        var client = serverSocket.accept()

                        if (client == null) {
                            continue
                        }
                        val reqStartMs = System.currentTimeMillis()
                        val reqSrcIp = client.inetAddress?.hostAddress ?: "?"
                        try {
                            Log.d(
                                "gateService xxx",
                                "------------------------------------------------------------------------------run 2: socket start accept socket i: $i"
                            )

                            // Detect the calling app on a separate thread.
                            Thread {
                                Thread.sleep(50)

                                val foregroundApp = getCurrentForegroundApp()
                                Log.d("gateService xxx", "Socket connection received - detected calling app: $foregroundApp")
                                try {
                                    // Assume ObvoRia as the caller when it is installed
                                    val packageInfo = packageManager.getPackageInfo("com.obvoria.android", 0)
                                    previousAppPackage = "com.obvoria.android"
                                    Log.d("gateService xxx", "*** SOCKET CONNECTION + ObvoRia INSTALLED = assuming ObvoRia caller ***")
                                } catch (e: PackageManager.NameNotFoundException) {
                                    Log.d("gateService xxx", "ObvoRia not installed, assuming Chrome")
                                    if (foregroundApp != null && foregroundApp.contains("obvoria", true)) {
                                        previousAppPackage = foregroundApp
                                        Log.d("gateService xxx", "Detected ObvoRia as calling app via socket connection")
                                    }
                                }
                            }.start()

                            // Read the incoming request header.
                            val requestReader = BufferedReader(InputStreamReader(client.getInputStream()))
                            var socketRealTime = false
                            var line = ""
                            // Bounded header read: cap the wait and the drain size so a client
                            // that never ends its headers cannot hold up the accept loop.
                            client.soTimeout = REQUEST_HEADER_TIMEOUT_MS
                            var socketTimedOut = false
                            var priorLine = ""
                            var contentLength = 0
                            while (true) {
                                val inputLine = try {
                                    requestReader.readLine()
                                } catch (e: SocketTimeoutException) {
                                    socketTimedOut = true
                                    null
                                }
                                if (inputLine == null) break
                                if (priorLine.isNotEmpty()) {
                                    // Header lines after the request line; a blank line ends them.
                                    if (inputLine.isEmpty()) break
                                    if (inputLine.startsWith("Content-Length:", ignoreCase = true)) {
                                        contentLength = inputLine.substringAfter(':').trim()
                                            .toIntOrNull() ?: 0
                                    }
                                    continue
                                }
                                if (inputLine.isEmpty()) continue
                                // Only GET requests are handled; anything else is answered as unsupported
                                if(inputLine.startsWith("GET")) {
                                    socketRealTime = true
                                    line = inputLine
                                    Log.d("gateService xxx", "run 3: GET detected and proceed   on socket i: $i line :" + inputLine)
                                }
                                priorLine = inputLine
                            }
                            if (!socketRealTime) {
                                if (socketTimedOut) {
                                    // Stalled client — got no request line within the bound.
                                    EventLog.log("REQ_TIMEOUT", "from=$reqSrcIp no request line in 10000ms first=" + EventLog.safe(priorLine.take(60)))
                                    try {
                                        requestReader.close()
                                    } catch (e: Exception) {
                                    }
                                    client.close()
                                    continue
                                } else if (priorLine.isNotEmpty()) {
                                    // Not the GET form (e.g. PAX POST) — answer
                                    // "unsupported" instead of dropping the socket.
                                    // The declared body (capped) is drained first so
                                    // close() sends FIN rather than RST.
                                    try {
                                        var remainingBytes = contentLength.coerceIn(0, 64 * 1024)
                                        val drainBuf = CharArray(1024)
                                        while (remainingBytes > 0) {
                                            val n = requestReader.read(
                                                drainBuf, 0,
                                                remainingBytes.coerceAtMost(drainBuf.size)
                                            )
                                            if (n <= 0) break
                                            remainingBytes -= n
                                        }
                                    } catch (e: Exception) {
                                    }
                                    serveNotSupported(client, priorLine, reqSrcIp)
                                    requestReader.close()
                                    client.close()
                                    continue
                                }
                            }
                            when {
                                line.startsWith("GET /kwicknfc/version") -> {
                                    serveVersionRequest(client, reqSrcIp)
                                    requestReader.close()
                                    client.close()
                                }
                                line.startsWith("GET /kwicknfc/test/kill") -> {
                                    serveTestKill(client, reqSrcIp)
                                    requestReader.close()
                                    client.close()
                                }
                                // Outbound intent trigger.
                                line.startsWith("GET /kwicknfc/intent") -> {
                                    serveIntentRequest(client, line, reqSrcIp)
                                    requestReader.close()
                                    client.close()
                                }
                                isLogRequest(line) -> {
                                    serveLogRequest(client, line, reqSrcIp)
                                    requestReader.close()
                                    client.close()
                                }
                                else -> {
                                    if (line.indexOf('?') <= 0 ||
                                        line.indexOf("HTTP") <= 0) {
                                        Log.d("gateService xxx", "runjobs: req:$line")
                                        Log.d(
                                            "gateService xxx",
                                            "run 7: req NOT extracted  to decode   position of ?: " + line.indexOf(
                                                '?'
                                            ) + " position of space: " + line.indexOf("HTTP")
                                        )

                                    } else {
                                        Log.d("gateService xxx", "======= SOCKET REQUEST PROCESSING =======")
                                        Log.d("gateService xxx", "Full request URL: $line")
                                        Log.d("gateService xxx", "Current previousAppPackage before URL check: $previousAppPackage")

                                        // Caller app from the URL parameter
                                        if (line.contains("caller=obvoria", ignoreCase = true)) {
                                            previousAppPackage = "com.obvoria.android"
                                            Log.d("gateService xxx", "*** DETECTED ObvoRia as caller from request URL ***")
                                        } else {
                                            Log.d("gateService xxx", "No ObvoRia caller detected in URL")

                                            // Assume ObvoRia when it is installed
                                            try {
                                                val packageInfo = packageManager.getPackageInfo("com.obvoria.android", 0)
                                                previousAppPackage = "com.obvoria.android"
                                                Log.d("gateService xxx", "*** ASSUMING ObvoRia since it's installed and processing payment request ***")
                                            } catch (e: PackageManager.NameNotFoundException) {
                                                Log.d("gateService xxx", "ObvoRia not installed, will use Chrome as fallback")
                                            }
                                        }
                                        Log.d("gateService xxx", "previousAppPackage after URL processing: $previousAppPackage")

                                        //extract the base64 string between ? and HTTP
                                        val req = line.substring(line.indexOf('?') + 1, line.indexOf("HTTP"))
                                        Log.d(
                                            "gateService xxx",
                                            "run 6: req extracted  to decode   on socket i: $i line :" + req
                                        )

                                        //decode the base64 string and extract the
                                        // request
                                        val decodedBytes = android.util.Base64.decode(req, android.util.Base64.DEFAULT)
                                        val decodedString = String(decodedBytes, Charsets.UTF_8)
                                        Log.d("gateService xxx", "run 6x: Decoded request string: $decodedString")
                                        Log.d("gateService xxx", "run 6x: Decoded bytes (hex): ${decodedBytes.joinToString(" ") { "%02X".format(it.toInt() and 0xff) }}")
                                        line = decodedString

                                        // Detect the command type (B00 batch/reconcile, T00 transaction)
                                        val commandType = getCommandType(line)
                                        Log.d("gateService xxx", "Command type detected: $commandType")
                                        val isB00 = commandType == "B00"
                                        val isT00 = commandType == "T00"
                                        val isKnownCommand = isB00 || isT00
                                        if (!isKnownCommand) {
                                            val d = unsupportedTracker.record(commandType ?: "", System.currentTimeMillis())
                                            d.event?.let { EventLog.log(it, "${d.detail} from=$reqSrcIp") }
                                            if (d.flood) { EventLog.log("REQ_FLOOD", "cmd=$commandType from=$reqSrcIp"); LogPush.push(this@gateService, "flood") }
                                        } else {
                                            EventLog.log("REQ_IN", "from=$reqSrcIp ${summarizeRequest(commandType, line)}")
                                        }
                                        line = when {
                                            isB00 -> {
                                                Log.d("gateService xxx", "Processing batch/reconcile request")
                                                processBatchReconcile(line)
                                            }
                                            isT00 -> {
                                                val transactionRequest = parseTransactionRequest(line)
                                                if (transactionRequest != null) {
                                                    Log.d("gateService xxx", "Parsed transaction - Type: ${transactionRequest.transType}, Amount: ${transactionRequest.amount}, UUID: ${transactionRequest.transactionUUID}")
                                                    val txLabel = when (transactionRequest.transType) { "01"->"Purchase"; "02"->"Refund"; "03"->"Authorization"; "04"->"Capture"; "16","17","18","19"->"Void/Cancel"; "06"->"Tip Adjust"; else->"Transaction" }
                                                    notifyTransactionStart(txLabel)
                                                    val transactionResponse = if (transactionRequest.transType == "01") {
                                                        currentPurchaseTipRequested = transactionRequest.tipRequested
                                                        currentPurchaseSignRequested = transactionRequest.signRequested
                                                        currentPurchaseTipCents = 0
                                                        currentPurchaseTable = transactionRequest.tableValue
                                                        processServicePurchase(transactionRequest.amount / 100.0f)
                                                    } else {
                                                        processServiceTransaction(transactionRequest)
                                                    }
                                                    Log.d("gateService xxx", "RAW TRANSACTION RESPONSE 2652: $transactionResponse")
                                                    transactionResponse
                                                } else {
                                                    Log.e("gateService xxx", "Failed to parse transaction request: $line")
                                                    buildErrorResponseAndSwitchBack("Invalid transaction format")
                                                }
                                            }
                                            else -> {
                                                // Unsupported PAX command family.
                                                Log.d("gateService xxx", "Unsupported command type: $commandType - sending PAX unsupported reply")
                                                PaxProtocol.unsupportedReply(commandType ?: "")
                                            }
                                        }

                                        // Prepare the response wrapper.
                                        val res = HashMap<String, String>()
                                        res["Response"] = line
                                        res["Status"] = if (line.contains("SUCCESS") || line.contains("PAYMENT_INITIATED")) "200" else "400"

                                        line = replaceMsgResponse(line)

                                        // Log response details for ALL known commands (B00 and T00)
                                        if (isKnownCommand) { logResponse(commandType, line, reqSrcIp, reqStartMs) }

                                        Log.d("gateService xxx", "RAW FINAL RESPONSE (after replaceMsgResponse): $line")
                                        Log.d("gateService xxx", "RESPONSE LENGTH: ${line.length} characters")

                                        // Check for transaction abort/failure in the raw response and clear MainActivity states
                                        if (line.contains("Aborted", ignoreCase = true) ||
                                            line.contains("FAILED", ignoreCase = true) ||
                                            line.contains("ERROR", ignoreCase = true) ||
                                            res["Status"] == "400") {
                                            Log.d("gateService xxx", "Transaction aborted/failed - clearing MainActivity states")
                                            transactionAbortCallback?.invoke()
                                            Log.d("gateService xxx", "MainActivity transaction states cleared via transactionAbortCallback (RAW RESPONSE)")
                                        }

                                        // FULL HEX DUMP of response
                                        val responseBytes = line.toByteArray(Charsets.UTF_8)
                                        val hexDump = responseBytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
                                        Log.d("gateService xxx", "RESPONSE HEX: $hexDump")

                                        val out = PrintWriter(client.getOutputStream(), true)

                                        // send preformatted HTTP response
                                        out.print("HTTP/1.1 200 OK\r\n")
                                        out.print("Content-Type: application/x-www-form-urlencoded\r\n")
                                        out.print("Access-Control-Allow-Origin: *\r\n")

                                        // line holds the processed response
                                        out.print("Content-Length: ${responseBytes.size}\r\n")
                                        out.print("\r\n")
                                        out.print(line)
                                        out.flush()

                                        // Log raw response sent to client
                                        Log.d("gateService xxx", "RAW HTTP RESPONSE SENT:")
                                        Log.d("gateService xxx", "Headers: HTTP/1.1 200 OK | Content-Type: application/x-www-form-urlencoded | Access-Control-Allow-Origin: * | Content-Length: ${line.length}")
                                        Log.d("gateService xxx", "Body: $line")
                                        Log.d("gateService xxx", "Response transmission completed for socket $i")
                                    }
                                    requestReader.close()
                                    Log.d("gateService xxx", "run 4: inStream closed on socket i: $i")
                                    client.close()
                                    Log.d("gateService xxx", "run 5: socket closed on socket i: $i")
                                }
                            }

                        } catch (requestException: Exception) {
                            // Request-level failure: report it to the client; finally closes the socket.
                            Log.e("gateService xxx", "Request handling failed: ${requestException.message}")
                            EventLog.log("REQ_EXCEPTION", "from=$reqSrcIp ms=${System.currentTimeMillis()-reqStartMs} ${EventLog.safe(requestException)}")
                            try {
                                val errorResponse = buildErrorResponse("KwickNFC error: ${requestException.javaClass.simpleName}")
                                val errorOut = PrintWriter(client.getOutputStream(), true)
                                errorOut.print("HTTP/1.1 200 OK\r\n")
                                errorOut.print("Content-Type: application/x-www-form-urlencoded\r\n")
                                errorOut.print("Access-Control-Allow-Origin: *\r\n")
                                errorOut.print("\r\n")
                                errorOut.print(errorResponse)
                                errorOut.flush()
                            } catch (e: Exception) {
                                // Nothing more can be done with this socket.
                            }
                        } finally {
                            try { if (!client.isClosed) client.close() } catch (e: Exception) {}
                        }
                    }

                    // After 500 connections, restart the count on the same ServerSocket
                    Log.d("gateService xxx", "Completed 500 connections, continuing with same ServerSocket")

                } catch (e: Exception) {
                    Log.e("gateService xxx", "ServerSocket error: ${e.message}")
                    // Only break out if the server socket itself is broken
                    if (serverSocket.isClosed) {
                        break
                    }
                } finally {
                    trial = sp.all["trial"].toString()
                }
            }

            // Close the server socket when the service ends
            try {
                serverSocket.close()
                Log.d("gateService xxx", "ServerSocket closed on service exit")
            } catch (e: Exception) {
                Log.e("gateService xxx", "Error closing ServerSocket: ${e.message}")
            }
        }).start()

        return Response
    }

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
    /**
     * Writes two keys per transaction: txn_ plus the id holds the intent id, and ts_ plus the id
     * holds the save time in milliseconds. Both loading and cleanup depend on this pair. A null
     * transactionUuid becomes the text "null" in the keys through the string template. This method
     * does not update transactionToIntentMap. apply writes asynchronously, and any exception is
     * only logged.
     */
    internal fun saveTransactionMapping(transactionUuid: String?, intentUuid: String?) {
        try {
            val editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("$PREFS_MAPPING_PREFIX$transactionUuid", intentUuid)
            editor.putLong("$PREFS_TIMESTAMP_PREFIX$transactionUuid", System.currentTimeMillis())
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
            val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val now = System.currentTimeMillis()
            var loadedCount = 0
            var expiredCount = 0
            for ((key, value) in prefs.all) {
                if (key.startsWith(PREFS_MAPPING_PREFIX)) {
                    val transactionUuid = key.removePrefix(PREFS_MAPPING_PREFIX)
                    val intentUuid = value as? String
                    if (intentUuid != null) {
                        // A missing ts_ key reads as 0, which fails the timestamp check, so the
                        // mapping counts as expired and is deleted.
                        val timestamp = prefs.getLong("$PREFS_TIMESTAMP_PREFIX$transactionUuid", 0L)
                        val age = now - timestamp
                        // Mappings younger than 7 days are kept, older ones are removed
                        if (timestamp > 0L && age < 604800000L) {
                            transactionToIntentMap[transactionUuid] = intentUuid
                            loadedCount++
                            Log.d("gateService xxx",
                                "Loaded mapping: $transactionUuid -> $intentUuid (age: ${age / 3600000}h)")
                        } else {
                            // Both keys of the pair are removed so no orphan timestamp is left
                            // behind, and the id leaves the in-memory map too (cleanupOldMappings
                            // no longer sees its timestamp).
                            editor.remove(key)
                            editor.remove("$PREFS_TIMESTAMP_PREFIX$transactionUuid")
                            transactionToIntentMap.remove(transactionUuid)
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
            val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val now = System.currentTimeMillis()
            var removedCount = 0
            for (key in prefs.all.keys) {
                if (key.startsWith(PREFS_TIMESTAMP_PREFIX)) {
                    val transactionUuid = key.removePrefix(PREFS_TIMESTAMP_PREFIX)
                    val timestamp = prefs.getLong(key, 0L)
                    val age = now - timestamp
                    // Remove mappings that are 7 days old or older
                    if (timestamp > 0L && age >= 604800000L) {
                        editor.remove("$PREFS_MAPPING_PREFIX$transactionUuid")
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

    /*
     * Defines an Android Service that holds a transaction record type and the two-character string
     * codes naming each transaction type.
     */
    /**
     * Only the type, amount and two UUIDs must be given; the optional IDs default to null and the
     * flags to false.
     */
    data class TransactionData(
        val transType: String,
        val amount: Long,
        val transactionUUID: String,
        val refundUUID: String,
        val originalTransactionId: String? = null,

        val authorizationUuid: String? = null,
        val isReverse: Boolean = false,
        val tipRequested: Boolean = false,
        val signRequested: Boolean = false,
        val tableValue: String = ""
    )

    object TransactionTypes {
        const val PURCHASE            = "01"
        /**
         * REVERSE and REFUND share the same code, so comparing a code against either constant
         * matches both.
         */
        const val REVERSE             = "02"
        const val REFUND              = "02"
        const val AUTHORIZE           = "03"
        const val AUTHORIZE_CAPTURE   = "04"
        const val TIP_ADJUST          = "06"
        const val AUTHORIZE_INCREASE  = "07"
        const val VOID_CANCEL         = "16"
    }
}
