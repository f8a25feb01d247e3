/*
 * Runs one card purchase on the payment terminal and blocks the calling thread until the SDK
 * reports a result or two minutes pass. The flow is an optional tip prompt, then the purchase
 * call, then a wait on a one-shot latch that the SDK callbacks release, then an optional signature
 * and the building of the response. The tip and signature flags and the tip amount are instance
 * state that this flow reads. After an approval, a background thread tries to bring the
 * point-of-sale app back and shows a notification if that switch seems to have failed.
 */
package com.obvoria.kwicknfc

import android.app.Service
import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// This file shows one part of the gateService class. This part runs a card purchase on the
// payment terminal, handles the optional tip and signature steps, and schedules the switch
// back to the point-of-sale app afterwards. The members below are declared in other parts:
//   fun isAppInForeground(): Boolean
//   fun getCurrentForegroundApp(): String?
//   fun tryAutomaticSwitch()
//   fun showReturnToPosAppNotification()
//   private fun showTipAndWait(baseCents: Long): Long?
//   private fun showSignatureAndWait(): String?
//   fun buildErrorResponseAndSwitchBack(errorMessage: String): String
//   private fun transformWeldaRiaPurchaseResponse(purchaseResponse: PurchaseResponse, transaction: TransactionResponse?, amountInCents: Long, tipCents: Long, signRequested: Boolean, signData: String?): String
//   companion object
class gateService : Service() {
    /**
     * When true, the customer is prompted for a tip before the card is read.
     */
    private var currentPurchaseTipRequested: Boolean = false
    /**
     * Holds the tip for the purchase in progress, and is passed on to the response builder.
     */
    private var currentPurchaseTipCents: Long = 0L
    private var currentPurchaseSignRequested: Boolean = false
    /**
     * The package of the app to return to, which the return check compares against the current
     * foreground app.
     */
    internal var previousAppPackage: String? = null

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
        // These locals are written on the SDK's callback thread. The latch's countDown and await
        // give the ordering that makes the writes visible here after the wait returns.
        var weldaRiaResponse: PurchaseResponse? = null
        var transactionResponse: TransactionResponse? = null
        var transactionSuccess = false

        try {
            val readCardListener = object : ReadCardListener {
                override fun onObtainCardStatus(status: String) {
                    Log.d("gateService xxx", "readCardListener obtainCardStatus: $status")

                    // Any status other than these four is only logged.
                    when (status) {
                        "not_ready", "waiting" -> {
                            // Show notification to return to POS app when waiting for card
                            Log.d("gateService xxx", "Card reader waiting - triggering POS app switch")
                            tryAutomaticSwitch()
                            showReturnToPosAppNotification()
                        }
                        "reading", "processing" -> {
                            // Switch back to POS app when card is being read or processed
                            Log.d("gateService xxx", "Card reading/processing - triggering POS app switch")
                            tryAutomaticSwitch()
                        }
                    }
                }
            }

            // Every outcome callback releases the latch exactly once, so the waiting thread always
            // wakes on the first reported result.
            val transactionListener = object : SendTransactionListener {
                override fun onPurchaseApproved(purchaseResponse: PurchaseResponse) {
                    Log.d("gateService xxx", "sendTransactionListener OnPurchaseApproved: $purchaseResponse")
                    transactionSuccess = true
                    // Only an approval records the transaction details, which are later given to
                    // the response builder together with the purchase response.
                    transactionResponse = purchaseResponse.transactionResponse
                    weldaRiaResponse = purchaseResponse
                    latch.countDown()
                }

                override fun onPurchaseDeclined(purchaseResponse: PurchaseResponse) {
                    Log.d("gateService xxx", "sendTransactionListener Purchase Declined: $purchaseResponse")
                    transactionSuccess = false
                    weldaRiaResponse = purchaseResponse
                    latch.countDown()
                }

                override fun onPurchaseError(weldaRiaError: WeldaRiaError) {
                    Log.d("gateService xxx", "sendTransactionListener onPurchaseError: $weldaRiaError")
                    transactionSuccess = false
                    // Errors clear the response, so the success check below fails even if an
                    // earlier callback had set it.
                    weldaRiaResponse = null
                    latch.countDown()
                }

                override fun onFailure(weldaRiaError: WeldaRiaError) {
                    Log.d("gateService xxx", "sendTransactionListener onFailure: $weldaRiaError")
                    transactionSuccess = false
                    weldaRiaResponse = null
                    latch.countDown()
                }
            }

            // Start the payment transaction
            terminal.purchase(
                amount = amountCents,
                customerReferenceNumber = null,
                transactionUUID = uuid,
                orderUUID = "",
                transactionReadCardListener = readCardListener,
                transactionListener = transactionListener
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

            // Only an approval with a response reaches this branch. Declines and errors skip it
            // and return the initial value of result without starting the return to the POS app.
            if (transactionSuccess && weldaRiaResponse != null) {
                // Optional on-screen receipt signature
                val signData = if (currentPurchaseSignRequested) showSignatureAndWait() else null
                result = transformWeldaRiaPurchaseResponse(
                    weldaRiaResponse!!, transactionResponse,
                    amountCents, currentPurchaseTipCents, currentPurchaseSignRequested, signData
                )
                Log.d("gateService xxx", "Final Purchase Result: $result")

                // Add delay and try to switch back to POS app after successful purchase
                startReturnToPosAfterPurchase()
            }
            return result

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

}
