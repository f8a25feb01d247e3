/*
 * Runs a minimal HTTP server on a background thread, listening on TCP port 10009 and handling one
 * accepted connection at a time before accepting the next. The request line and headers are read
 * with a 10-second read timeout. GET paths for version, test kill, intent and log go to their own
 * serve helpers. Any other GET with a query string carries a Base64 command that is decoded,
 * classed as B00 (batch) or T00 (transaction), processed, and written back as an HTTP 200 reply.
 * Non-GET requests get an unsupported reply after their body is drained. The loop runs while the
 * "trial" preference is not "0", and it shares previousAppPackage, the current-purchase fields and
 * the companion abort callback with the rest of the service.
 */
package com.obvoria.kwicknfc

import android.app.Service
import android.content.pm.PackageManager
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.util.HashMap
import kotlin.text.Charsets

/**
 * Android Service whose runjobs method starts the listener thread; the purchase fields below can
 * be read from outside but are written only by that thread.
 */
class gateService : Service() {

    companion object {
        /**
         * Static so it can be registered without a reference to the service instance; it is
         * invoked on the listener thread, not the main thread, whenever a processed response looks
         * failed, and a null value means nothing happens.
         */
        var transactionAbortCallback: (() -> Unit)? = null
    }

    /**
     * Written both by the short-lived detection thread started for each connection and by the
     * request path on the listener thread; it stays null until one of them sets it.
     */
    var previousAppPackage: String? = null

    /**
     * Receives every decoded command whose type is neither B00 nor T00, with a timestamp, and its
     * result decides which event and flood logs are written.
     */
    private val unsupportedTracker = UnsupportedTracker()

    /** Tip, signature and table values of the current purchase. */
    var currentPurchaseTipRequested = false
        private set
    var currentPurchaseSignRequested = false
        private set
    /**
     * Reset to 0 at the start of every purchase (type "01") request, alongside the tip, sign and
     * table values copied from the parsed request.
     */
    var currentPurchaseTipCents = 0L
        private set
    var currentPurchaseTable = ""
        private set

    /**
     * Starts the listener thread and returns at once, so the value returned is always the empty
     * string it starts with; requests are answered only over the socket.
     */
    private fun runjobs(): String {
        var Response = ""
        Thread(Runnable {
            // Retrieve the trial value from SharedPreferences
            val sp = getSharedPreferences("sp", MODE_PRIVATE)
            val allSharedPreferences = sp.all
            // A missing "trial" key gives null, and null.toString() is the text "null", which is
            // not "0", so the server still runs when the preference was never written.
            var trial = allSharedPreferences["trial"].toString()

            // Create ServerSocket once and reuse it
            val serverSocket: ServerSocket
            try {
                // Fixed port; if it is already bound, for example because runjobs was called
                // twice, creation throws and this thread logs and exits without serving.
                serverSocket = ServerSocket(10009)
                Log.d("gateService xxx", "run: ServerSocket created once on port: ${serverSocket.localPort}")
            } catch (e: Exception) {
                Log.e("gateService xxx", "Failed to create ServerSocket: ${e.message}")
                return@Runnable
            }

            // The condition is checked only after a full batch of 500 connections or after a
            // socket error, so setting "trial" to "0" does not stop the server at once.
            while (trial != "0") {
                try {
                    Log.d("gateService xxx", "++++++++xxxzzz run: serverSocket thread" + Thread.currentThread().name)
                    // Counts accepted connections from 1 to 500 within the current batch and
                    // appears in the log lines only.
                    var i = 0

                    while (i < 500) {
                        i++
                        // Wait for an incoming client connection.
                        var client = serverSocket.accept()

                        if (client == null) {
                            continue
                        }
                        // Start time of this request, used for the elapsed time passed to
                        // logResponse and written in the exception log.
                        val reqStartMs = System.currentTimeMillis()
                        // Falls back to "?" when the socket has no remote address, so log lines
                        // always have a from= value.
                        val reqSrcIp = client.inetAddress?.hostAddress ?: "?"
                        try {
                            Log.d(
                                "gateService xxx",
                                "------------------------------------------------------------------------------run 2: socket start accept socket i: $i"
                            )

                            // Detect the calling app on a separate thread.
                            Thread {
                                // Waits 50 ms before asking for the foreground app; this thread
                                // runs alongside the request handling below, which also writes
                                // previousAppPackage.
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
                            val inputStream = client.getInputStream()
                            val newInputS = BufferedReader(InputStreamReader(inputStream))
                            var socketRealTime = false
                            var line = ""
                            // Bounded header read: cap the wait and the drain size so a client
                            // that never ends its headers cannot hold up the accept loop.
                            client.soTimeout = 10_000
                            var socketTimedOut = false
                            var priorLine = ""
                            var contentLength = 0
                            // While priorLine is empty, blank lines are skipped and the first
                            // non-empty line is taken as the request line. After that, lines are
                            // headers up to the first blank line, and Content-Length is parsed
                            // from them. For example, "Content-Length: 42" gives 42, and a value
                            // that is not a number gives 0.
                            while (true) {
                                val inputLine = try {
                                    newInputS.readLine()
                                } catch (e: SocketTimeoutException) {
                                    socketTimedOut = true
                                    null
                                }
                                // Null means end of stream or a timeout, and either one ends the
                                // header read.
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
                            // Three outcomes are possible. A GET line goes to routing even if a
                            // later header read timed out. A timeout before a GET line means the
                            // client is closed with a REQ_TIMEOUT log. A non-GET line gets the
                            // unsupported reply. If the stream ends before any line, line stays
                            // "", which reaches the else branch below, fails the '?' check and is
                            // only logged and closed.
                            if (!socketRealTime) {
                                if (socketTimedOut) {
                                    // Stalled client — got no request line within the bound.
                                    EventLog.log("REQ_TIMEOUT", "from=$reqSrcIp no request line in 10000ms first=" + EventLog.safe(priorLine.take(60)))
                                    try {
                                        newInputS.close()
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
                                        // The drain is capped at 64 * 1024 = 65536. It is counted
                                        // in characters decoded by the reader, which equals bytes
                                        // only for single-byte text. For example, a Content-Length
                                        // of 100000 drains at most 65536 characters in
                                        // 1024-character chunks.
                                        var remainingBytes = contentLength.coerceIn(0, 64 * 1024)
                                        val drainBuf = CharArray(1024)
                                        while (remainingBytes > 0) {
                                            val n = newInputS.read(
                                                drainBuf, 0,
                                                remainingBytes.coerceAtMost(drainBuf.size)
                                            )
                                            // read returns -1 at end of stream, which stops
                                            // draining before the declared length is reached.
                                            if (n <= 0) break
                                            remainingBytes -= n
                                        }
                                    } catch (e: Exception) {
                                    }
                                    serveNotSupported(client, priorLine, reqSrcIp)
                                    newInputS.close()
                                    client.close()
                                    continue
                                }
                            }
                            when {
                                // Routing uses prefix checks in this order, so a path such as
                                // /kwicknfc/versionX also matches the version branch.
                                line.startsWith("GET /kwicknfc/version") -> {
                                    serveVersionRequest(client, reqSrcIp)
                                    newInputS.close()
                                    client.close()
                                }
                                line.startsWith("GET /kwicknfc/test/kill") -> {
                                    serveTestKill(client, reqSrcIp)
                                    newInputS.close()
                                    client.close()
                                }
                                // Outbound intent trigger.
                                line.startsWith("GET /kwicknfc/intent") -> {
                                    serveIntentRequest(client, line, reqSrcIp)
                                    newInputS.close()
                                    client.close()
                                }
                                isLogRequest(line) -> {
                                    serveLogRequest(client, line, reqSrcIp)
                                    newInputS.close()
                                    client.close()
                                }
                                else -> {
                                    // Both markers must appear after the first character. For
                                    // example, "GET /?abc HTTP/1.1" has '?' at 5 and HTTP at 10,
                                    // so the extracted text is "abc " with its trailing space. A
                                    // line where HTTP comes before '?' passes this check, but
                                    // substring then throws, and the request-level catch sends the
                                    // error reply.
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
                                        // line is reused in three roles: first the HTTP request
                                        // line, then the decoded command, then the response text
                                        // that is sent back.
                                        line = decodedString

                                        // Detect the command type (B00 batch/reconcile, T00 transaction)
                                        val commandType = getCommandType(line)
                                        Log.d("gateService xxx", "Command type detected: $commandType")
                                        val isB00 = commandType == "B00"
                                        val isT00 = commandType == "T00"
                                        val isKnownCommand = isB00 || isT00
                                        if (!isKnownCommand) {
                                            // Any command type other than B00 or T00, including a
                                            // null type recorded as "", is passed to the tracker
                                            // with the current time.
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
                                                    // Maps the type code to a label for
                                                    // notifyTransactionStart, so "01" becomes Purchase
                                                    // and any of "16" to "19" becomes Void/Cancel. Codes
                                                    // not listed become Transaction.
                                                    val txLabel = when (transactionRequest.transType) { "01"->"Purchase"; "02"->"Refund"; "03"->"Authorization"; "04"->"Capture"; "16","17","18","19"->"Void/Cancel"; "06"->"Tip Adjust"; else->"Transaction" }
                                                    notifyTransactionStart(txLabel)
                                                    // Only purchases go through processServicePurchase,
                                                    // and the purchase fields are set first so that call
                                                    // can read them. The amount is divided by 100 into a
                                                    // float, so 1250 becomes 12.5. All other types go to
                                                    // processServiceTransaction with the whole parsed
                                                    // request.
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
                                                    // A T00 command that does not parse still gets a
                                                    // response body, built by the error helper, instead
                                                    // of an exception.
                                                    buildErrorResponseAndSwitchBack("Invalid transaction format")
                                                }
                                            }
                                            else -> {
                                                // Unsupported PAX command family.
                                                Log.d("gateService xxx", "Unsupported command type: $commandType - sending PAX unsupported reply")
                                                // Covers unknown types and a null type, answering
                                                // with the unsupported reply text for that type.
                                                PaxProtocol.unsupportedReply(commandType ?: "")
                                            }
                                        }

                                        // Prepare the response wrapper.
                                        val res = HashMap<String, String>()
                                        res["Response"] = line
                                        // Status is decided on the text before replaceMsgResponse
                                        // runs. It is "200" only if that text contains SUCCESS or
                                        // PAYMENT_INITIATED, and it is read again only in the
                                        // failure check below.
                                        res["Status"] = if (line.contains("SUCCESS") || line.contains("PAYMENT_INITIATED")) "200" else "400"

                                        // The replaced text is what gets logged, checked for
                                        // failure words, measured and sent.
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

                                        // HTTP response as one text block; not sent
                                        val responseQueryString =
                                            """
                                HTTP/1.1 200 OK
                                Content-Type: application/x-www-form-urlencoded
                                Access-Control-Allow-Origin: *
                                
                                ${line}
                                """.trimIndent()

                                        val networkOutStream = client.getOutputStream()
                                        // Auto-flush on PrintWriter acts only on println, printf
                                        // and format, so the explicit flush after the print calls
                                        // is what sends the reply.
                                        val out = PrintWriter(networkOutStream, true)

                                        // send preformatted HTTP response
                                        out.print("HTTP/1.1 200 OK\r\n")
                                        out.print("Content-Type: application/x-www-form-urlencoded\r\n")
                                        out.print("Access-Control-Allow-Origin: *\r\n")

                                        // line holds the processed response
                                        val actualContentLength = responseBytes.size
                                        out.print("Content-Length: $actualContentLength\r\n")
                                        out.print("\r\n")
                                        out.print(line)
                                        out.flush()

                                        // Log raw response sent to client
                                        Log.d("gateService xxx", "RAW HTTP RESPONSE SENT:")
                                        // This log reports line.length in characters, which
                                        // differs from the Content-Length actually sent whenever
                                        // the text has characters outside ASCII.
                                        Log.d("gateService xxx", "Headers: HTTP/1.1 200 OK | Content-Type: application/x-www-form-urlencoded | Access-Control-Allow-Origin: * | Content-Length: ${line.length}")
                                        Log.d("gateService xxx", "Body: $line")
                                        Log.d("gateService xxx", "Response transmission completed for socket $i")
                                    }
                                    // Runs for both outcomes of the '?'/HTTP check, so a request
                                    // that could not be decoded is closed without any reply being
                                    // written.
                                    newInputS.close()
                                    Log.d("gateService xxx", "run 4: inStream closed on socket i: $i")
                                    client.close()
                                    Log.d("gateService xxx", "run 5: socket closed on socket i: $i")
                                }
                            }

                        } catch (requestException: Exception) {
                            // Request-level failure: report it to the client; finally closes the socket.
                            Log.e("gateService xxx", "Request handling failed: ${requestException.message}")
                            // Logs the exception with the time elapsed since reqStartMs before
                            // trying to write an error reply.
                            EventLog.log("REQ_EXCEPTION", "from=$reqSrcIp ms=${System.currentTimeMillis()-reqStartMs} ${EventLog.safe(requestException)}")
                            try {
                                // The error reply has no Content-Length header, so the client
                                // finds the end of the body only when the socket is closed in
                                // finally.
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
                            // finally also runs after the continue statements above; sockets that
                            // were already closed are skipped, and every other path has its client
                            // closed here.
                            try { if (!client.isClosed) client.close() } catch (e: Exception) {}
                        }
                    }

                    // After 500 connections, restart the count on the same ServerSocket
                    Log.d("gateService xxx", "Completed 500 connections, continuing with same ServerSocket")

                } catch (e: Exception) {
                    // Exceptions from outside the per-request try, such as a failure in accept,
                    // land here. The outer loop goes on unless the server socket is closed.
                    Log.e("gateService xxx", "ServerSocket error: ${e.message}")
                    // Only break out if the server socket itself is broken
                    if (serverSocket.isClosed) {
                        break
                    }
                } finally {
                    // The preference is read again through sp.all after each batch or error, so a
                    // change to "trial" is seen at that point.
                    trial = sp.all["trial"].toString()
                }
            }

            // Close the server socket when the service ends
            try {
                // Reached when "trial" becomes "0" or the server socket was found closed, which
                // releases port 10009.
                serverSocket.close()
                Log.d("gateService xxx", "ServerSocket closed on service exit")
            } catch (e: Exception) {
                Log.e("gateService xxx", "Error closing ServerSocket: ${e.message}")
            }
        }).start()

        // Returns before the thread has accepted anything, so the value is always "".
        return Response
    }

}
