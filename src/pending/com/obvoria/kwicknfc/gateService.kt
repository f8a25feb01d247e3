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

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.TerminalSDK
import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure
import java.io.OutputStream
import java.net.Socket
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject

class gateService:Service() {

    private val unsupportedTracker = UnsupportedTracker()

    // Coroutine scope on the main dispatcher with a supervisor job
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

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
        private const val TERMINAL_RECONNECT_TIMEOUT_MS = 20_000L

        private var currentInstance: gateService? = null

        // @Volatile lets a write from one thread be seen by the others without locking.
        @Volatile
        private var staticWeldariaSDK: TerminalSDK? = null

        // Transaction id -> WeldaRia intent id
        @JvmField
        internal val transactionToIntentMap: MutableMap<String, String> = LinkedHashMap()

        // Callback when a transaction starts
        @JvmStatic
        var transactionStartCallback: ((String) -> Unit)? = null

        @JvmStatic
        var transactionStatusCallback: TransactionStatusCallback? = null

        // Tip request callback
        @JvmStatic
        var tipRequestCallback: ((Long) -> Unit)? = null

        // Transaction abort callback
        @JvmStatic
        var transactionAbortCallback: (() -> Unit)? = null

        // Signature request callback
        @JvmStatic
        var signatureRequestCallback: (() -> Unit)? = null

        // Latch for synchronizing tip entry result.
        // @Volatile ensures visibility across threads.
        @Volatile
        private var tipLatch: java.util.concurrent.CountDownLatch? = null

        // Result from tip entry: amount in cents
        @Volatile
        private var tipResultCents: Long? = null

        // Latch for synchronizing signature result
        @Volatile
        private var signatureLatch: java.util.concurrent.CountDownLatch? = null

        @Volatile
        private var signatureResult: String? = null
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
    private var networkConnectivityManager: NetworkConnectivityManager? = null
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
        val handle = TerminalManager.terminal != null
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
            SDKManager.hasSDK() && TerminalManager.terminal != null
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
        val tlv = "KwickNFC (WeldaRia) cannot take a $method $path request - " +
            "set this terminal to Pax on the POS. Nothing was charged."
        // The HTTP status is 200. The refusal is carried in the JSON fields success=false,
        // cancelled=true and transactionResult "Error".
        val body = JSONObject().apply {
            put("success", false)
            put("cancelled", true)
            put("transactionResult", "Error")
            put("error", tlv)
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
        val terminal = TerminalManager.terminal
        if (terminal == null) {
            writeReply(out, "503 Service Unavailable", "no WeldaRia terminal connected\n")
            return
        }

        // The listener writes result on an SDK thread, and countDown before await makes that write
        // visible here. If no callback arrives, the body stays "timeout\n".
        val latch = CountDownLatch(1)
        var result = "timeout\n"
        // The id may contain only letters, digits and hyphens, and matching stops at the first
        // other character.
        val id = Regex("[?&]id=([A-Za-z0-9-]+)").find(requestLine)?.groupValues?.get(1)
        if (id != null) {
            // A transaction id is mapped to its intent id. An unmapped value is passed through, so
            // a WeldaRia intent id also works directly.
            val nameId = transactionToIntentMap[id] ?: id
            terminal.getIntent(nameId, object : GetIntentListener {
                override fun onGetIntentSuccess(intent: IntentResponseTurkey) {
                    result = "intent $nameId (id=$id)\n$intent\n"
                    latch.countDown()
                }

                override fun onGetIntentFailure(getIntentFailure: GetIntentFailure) {
                    result = "intent $nameId (id=$id) failed: $getIntentFailure\n"
                    latch.countDown()
                }
            })
        } else {
            // n defaults to 20 and is clamped to between 1 and 100. For example, n=500 becomes 100
            // and n=0 becomes 1.
            val n = (Regex("[?&]n=(\\d+)").find(requestLine)?.groupValues?.get(1)?.toIntOrNull() ?: 20)
                .coerceIn(1, 100)
            terminal.getIntentsList(
                1, n,
                listener = object : GetIntentsListListener {
                    override fun onGetIntentsListSuccess(intentsList: IntentsListResponse) {
                        result = "$intentsList\n"
                        latch.countDown()
                    }

                    override fun onGetIntentsListFailure(getIntentsListFailure: GetIntentsListFailure) {
                        result = "intents list failed: $getIntentsListFailure\n"
                        latch.countDown()
                    }
                }
            )
        }
        // The boolean returned by await is ignored, so a timeout still replies 200 with
        // "timeout\n".
        latch.await(30L, TimeUnit.SECONDS)
        EventLog.log("INTENT_QUERY", "from=$srcIp id=${id ?: "list"}")
        writeReply(out, "200 OK", result)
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
        // Returns a pair of the status string and the full intent text. Both are null on failure,
        // on an exception, or when no answer comes within 10 seconds.
        val latch = CountDownLatch(1)
        var status: Pair<String?, String?> = null to null
        try {
            // The call blocks the caller for up to 10 seconds, so it must not run on the main
            // thread.
            terminal.getIntent(intentId, object : GetIntentListener {
                override fun onGetIntentSuccess(intent: IntentResponseTurkey) {
                    // A null status gives null as the first element, while the intent text is
                    // still returned.
                    status = intent.status?.toString() to intent.toString()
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
        if (networkConnectivityManager == null) {
            networkConnectivityManager = NetworkConnectivityManager(this)
        }

        // Start this as a foreground service
        startForegroundServiceNotification()

        val updateJobTasks = CallHome()
        updateJobTasks.execute()

        runjobs()

        // START_STICKY tells the system to keep the service running
        // in case it is shut down
        return START_STICKY
    }

}
