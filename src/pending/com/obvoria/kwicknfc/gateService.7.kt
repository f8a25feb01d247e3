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
package com.obvoria.kwicknfc

import android.app.Service
import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Each transaction builds fresh listeners that take this service instance as their context, while
 * the UUID mapping lives in the companion and is shared by every instance in the process.
 */
class gateService : Service() {

    /**
     * Frame markers for the response builders: S_STX opens a reply, S_FS separates fields and S_US
     * separates subfields within a field. Being lateinit, reading any of them before it is
     * assigned throws UninitializedPropertyAccessException, so they must be set before either
     * builder runs.
     */
    private lateinit var S_STX: String
    private lateinit var S_FS: String
    private lateinit var S_US: String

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
        val result = Ref.ObjectRef<String>()
        // Seeded so that the method always returns a non-null string: if the latch opens without
        // any listener writing here, the caller receives PROCESSING.
        result.element = "PROCESSING"
        // A count of one means the first countDown from any holder releases the await below; later
        // countDowns have no further effect.
        val semaphore = CountDownLatch(1)

        Log.d(TAG, "Starting transaction - Type: ${transactionData.transType}, Amount: ${transactionData.amount} cents, UUID: ${transactionData.transactionUUID}")

        // The try covers listener construction, the SDK call and the await. An exception from any
        // of them, including InterruptedException during the wait, therefore ends in the abort
        // notice and an error reply.
        return try {
            // Built for every type but passed only to purchase, refund and authorize; capture,
            // increment, tip adjust and void calls take no card-read listener.
            val readCardListener = ProcessTransactionWithTerminalReadCardListener(
                result = result,
                context = this,
                semaphore = semaphore
            )

            // Also built up front, but only the purchase branch hands it to the SDK.
            val sendTransactionListener = ProcessTransactionWithTerminalSendTransactionListener(
                transactionData = transactionData,
                context = this,
                semaphore = semaphore,
                result = result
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
                        ProcessTransactionWithTerminalReverseTransactionListener2(
                            result = result,
                            transactionData = transactionData,
                            context = this,
                            semaphore = semaphore
                        )
                    } else {
                        // Regular refund operation
                        Log.d(TAG, "Processing refund for amount: ${transactionData.amount} cents")
                        ProcessTransactionWithTerminalRefundTransactionListener(
                            result = result,
                            transactionData = transactionData,
                            context = this,
                            semaphore = semaphore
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
                    val authorizeListener = ProcessTransactionWithTerminalAuthorizeListener(
                        authorizationIntentUUID = authorizationIntentUUID,
                        context = this,
                        result = result,
                        transactionData = transactionData,
                        semaphore = semaphore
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
                    val captureListener = ProcessTransactionWithTerminalCaptureListener(
                        result = result,
                        context = this,
                        transactionData = transactionData,
                        semaphore = semaphore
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

                    // Tip transaction listener with semaphore support
                    val tipListener = ProcessTransactionWithTerminalTipTransactionListener(
                        result = result,
                        context = this,
                        transactionData = transactionData,
                        semaphore = semaphore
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
                    val incrementListener = ProcessTransactionWithTerminalIncrementListener(
                        result = result,
                        context = this,
                        transactionData = transactionData,
                        semaphore = semaphore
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
                        reverseTransactionListener = ProcessTransactionWithTerminalReverseTransactionListener1(
                            intentUUID = originalIntentUuid,
                            context = this,
                            terminal = terminal,
                            result = result,
                            transactionData = transactionData,
                            semaphore = semaphore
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
            if (semaphore.await(120, java.util.concurrent.TimeUnit.SECONDS)) {
                // The latch opened in time, so the method returns whatever the listeners stored,
                // which is still PROCESSING if none of them wrote to it.
                result.element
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
    private fun buildSuccessfulVoidResponse(transactionData: TransactionData): String {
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
    private fun buildSuccessfulTipAdjustResponse(transactionData: TransactionData, purchaseResponse: PurchaseResponse): String {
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

    /**
     * Companion state lasts as long as the process and is shared by every instance of the service,
     * so mappings recorded in one call are visible to later calls.
     */
    companion object {
        private const val TAG = "gateService xxx"

        // Maps ObvoRia transaction UUID -> WeldaRia transaction UUID (intent UUID from SDK)
        internal val transactionToIntentMap = mutableMapOf<String?, String>()
    }
}
