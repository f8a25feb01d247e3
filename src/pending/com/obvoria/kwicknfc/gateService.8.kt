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
package com.obvoria.kwicknfc

import android.app.Service
import android.util.Base64
import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.data.dto.TransactionFailure
import io.weldaria.terminalsdk.listeners.ReconcileListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

// This file holds part of the gateService class: the builders that turn WeldaRia
// and batch results into response strings, the batch/reconcile handling, and the
// background threads that try to switch back to the POS app. Members used here
// but declared in other parts of the class:
//   private fun awaitConnectedTerminal(reason: String): Terminal?
//   fun isAppInForeground(): Boolean
//   fun getCurrentForegroundApp(): String?
//   fun tryAutomaticSwitch()
//   fun showReturnToPosAppNotification()
//   class TransactionData
class gateService : Service() {

    // Track the app that was running before we started WeldaRia
    private var previousAppPackage: String? = null

    // String constants for separators
    private val S_STX: String = "\u0002"
    /**
     * In these builders S_FS separates fields and S_US separates subfields inside one field; S_STX
     * opens each message and S_ETX closes only the two B01 batch messages.
     */
    private val S_ETX: String = "\u0003"
    private val S_FS: String = "\u001C"
    private val S_US: String = "\u001F"

    /**
     * Builds a clean authorization response from SDK AuthorizeResponse and receipt
     */
    private fun buildSuccessfulAuthorizationResponse(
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
    private fun buildSuccessfulCaptureResponse(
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
    private fun buildSuccessfulIncrementResponse(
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
    private fun buildAbortedResponse(reason: String): String {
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
            // The latch is counted down exactly once, by whichever of onFailure or onSuccess runs;
            // response is written on the callback's thread and read here only after await returns.
            val latch = CountDownLatch(1)
            var response = ""

            terminal.reconcile(object : ReconcileListener {
                // This callback only logs; it does not count down the latch, so the caller keeps
                // waiting for success or failure.
                override fun onRequestReconcile(terminal: Terminal, transactionUUID: UUID?) {
                    Log.d("gateService xxx", "======= RECONCILE REQUEST SENT TO TERMINAL =======")
                    Log.d("gateService xxx", "Reconcile requested with UUID: $transactionUUID")
                }

                override fun onFailure(terminal: Terminal, failure: TransactionFailure) {
                    Log.e("gateService xxx", "======= RECONCILE FAILED =======")
                    Log.e("gateService xxx", "Reconcile failed with error: ${failure.message}")

                    // A failure with a null message is reported as "Batch failed".
                    response = buildBatchErrorResponse(failure.message ?: "Batch failed")
                    Log.d("gateService xxx", "Error response built: $response")

                    // The latch is released before the switch-back thread starts, so the caller
                    // returns without waiting the 1.2 seconds that thread sleeps.
                    latch.countDown()

                    // Try to switch back automatically after error
                    Thread {
                        // Sequence: wait 200 ms, call tryAutomaticSwitch, wait 1000 ms, then check
                        // the foreground app; an interrupt during either sleep ends the thread
                        // with the interrupt flag restored and no notification.
                        try {
                            Thread.sleep(200) // Brief pause before switching back
                            Log.d("gateService xxx", "Batch failed - attempting automatic switch back to ObvoRia")
                            tryAutomaticSwitch()

                            // Wait and check if automatic switch worked
                            Thread.sleep(1000)
                            val currentApp = getCurrentForegroundApp()
                            // The switch counts as successful if the foreground app equals
                            // previousAppPackage, or its package name contains the POS token
                            // checked here, or this app is no longer in the foreground; only when
                            // all three fail is the notification shown.
                            if (currentApp == previousAppPackage ||
                                (currentApp != null && currentApp.contains("obvoria")) ||
                                !isAppInForeground()) {
                                Log.d("gateService xxx", "Automatic switch successful after batch failure")
                            } else {
                                Log.d("gateService xxx", "Automatic switch failed after batch failure, showing notification as backup")
                                showReturnToPosAppNotification()
                            }
                        } catch (e: InterruptedException) {
                            Thread.currentThread().interrupt()
                        }
                    }.start()
                }

                override fun onSuccess(terminal: Terminal, reconciliation: com.weldaria.sdk.data.models.Reconciliation) {
                    Log.d("gateService xxx", "======= RECONCILE SUCCESS =======")
                    Log.d("gateService xxx", "Reconcile success - processing batch response")

                    try {
                        // Converting to B01 Response Format
                        val totalTransactionsAmount = reconciliation.totalTransactionsAmount

                        val transactionCount = "1"
                        // The SDK total is passed through as a string; an empty total becomes "0".
                        // Example: "1500" stays "1500". The count sent is fixed at "1", and no
                        // original response text is passed.
                        val totalAmountCents = totalTransactionsAmount.ifEmpty { "0" }

                        // Building proper B01 Response
                        response = buildSuccessfulBatchResponse(transactionCount, totalAmountCents, "")
                        Log.d("gateService xxx", "Success response built: $response")
                    } catch (e: Exception) {
                        // If building the success message throws, the caller still gets a B01
                        // message, but with the error return code.
                        Log.e("gateService xxx", "Error building success response: ${e.message}")
                        // Fall back to a batch error response
                        response = buildBatchErrorResponse("Response build error: ${e.message}")
                    }

                    // Counting down after response is assigned guarantees the waiting thread sees
                    // the final value rather than the initial empty string.
                    latch.countDown()

                    // Try to switch back automatically after successful reconcile
                    Thread {
                        try {
                            Thread.sleep(200) // Brief pause before switching back
                            Log.d("gateService xxx", "Batch completed successfully - attempting automatic switch back to ObvoRia")
                            tryAutomaticSwitch()

                            // Wait and check if automatic switch worked
                            Thread.sleep(1000)
                            val currentApp = getCurrentForegroundApp()
                            if (currentApp == previousAppPackage ||
                                (currentApp != null && currentApp.contains("obvoria")) ||
                                !isAppInForeground()) {
                                Log.d("gateService xxx", "Automatic switch successful after successful batch")
                            } else {
                                Log.d("gateService xxx", "Automatic switch failed after successful batch, showing notification as backup")
                                showReturnToPosAppNotification()
                            }
                        } catch (e: InterruptedException) {
                            Thread.currentThread().interrupt()
                        }
                    }.start()
                }
            })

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

            Log.d("gateService xxx", "Batch/reconcile completed with result: $response")
            return response
        } else {
            Log.e("gateService xxx", "Terminal not connected for batch/reconcile")
            return buildBatchErrorResponse("Terminal not connected")
        }
    }

    /**
     * Builds a successful B01 batch response with proper PAX format
     */
    private fun buildSuccessfulBatchResponse(transactionCount: String, totalAmountCents: String, originalResponse: String = ""): String {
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
    private fun buildBatchErrorResponse(errorMessage: String): String {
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
    private fun buildErrorResponseAndSwitchBack(errorMessage: String): String {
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
    private fun buildDeviceOfflineResponseAndSwitchBack(): String {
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

}
