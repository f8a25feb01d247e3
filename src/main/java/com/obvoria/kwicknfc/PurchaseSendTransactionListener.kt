/*
 * Handles the SDK's send-transaction callbacks for one purchase and stores the outcome in Ref
 * holders shared with the thread waiting on the latch. On success it maps the SDK transaction id
 * to intentUuid, in the static map and persistently. It then stores the response and transaction
 * and sets purchaseApproved, but leaves purchaseResult untouched. If the same BooleanRef is passed
 * to PurchaseReadCardListener, that flag stops its onReaderClosed from reporting a cancellation.
 * On failure it classifies the failure text, fills purchaseResult and starts a delayed background
 * thread that returns the user to the POS app. Each callback counts the latch down once.
 */
package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * Purchase Send Transaction Listener - handles purchase transaction responses and failures
 */
class PurchaseSendTransactionListener(
    private val intentUuid: String,
    private val amountInCents: Long,
    private val service: gateService,
    private val capturedResponse: Ref.ObjectRef<PurchaseResponse?>,
    private val capturedTransaction: Ref.ObjectRef<TransactionResponse?>,
    private val purchaseApproved: Ref.BooleanRef,
    private val purchaseResult: Ref.ObjectRef<String>,
    private val latch: CountDownLatch
) : SendTransactionListener {
    /**
     * The mapping is stored before the captured refs. If reading the id or saving the mapping
     * throws, capturedResponse, capturedTransaction and purchaseApproved stay unset, and
     * purchaseResult gets the error string instead.
     */
    override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {

        android.util.Log.d("gateService xxx", "=== gateService RAW PAYMENT RESPONSE ===")
        android.util.Log.d("gateService xxx", "RAW Transaction Response: $transactionResponse")
        android.util.Log.d("gateService xxx", "Transaction UUID: $intentUuid")
        android.util.Log.d("gateService xxx", "Amount: $amountInCents cents")
        android.util.Log.d("gateService xxx", "Response: $transactionResponse")

        // Capture response
        try {
            // Store mapping between SDK transaction UUID and our intent UUID
            val lastTransaction = transactionResponse.lastTransaction
            // A null lastTransaction only skips the mapping. The response is still captured and
            // the purchase is still marked approved.
            if (lastTransaction != null) {
                val transactionUuid = lastTransaction.id
                gateService.transactionToIntentMap[transactionUuid] = intentUuid
                service.saveTransactionMapping(transactionUuid, intentUuid)
                android.util.Log.d("gateService xxx", "Stored mapping: transaction UUID $transactionUuid -> intent UUID $intentUuid")
            }

            // Store captured response for later use
            capturedResponse.element = transactionResponse
            capturedTransaction.element = lastTransaction
            // This flag is set last, so it is true only when every step above succeeded.
            purchaseApproved.element = true

        } catch (e: Exception) {
            android.util.Log.e("gateService xxx", "Error capturing purchase response: $e")
            // This path reports an error even though the SDK delivered a completed response.
            purchaseResult.element = service.buildErrorResponseAndSwitchBack("Receipt Parsing failed, Transaction completed")
        }

        android.util.Log.d("gateService xxx", "=== END gateService PAYMENT RESPONSE (captured) ===")

        // Release the waiting transaction
        latch.countDown()
    }

    override fun onSendTransactionFailure(failure: SendTransactionFailure) {


        android.util.Log.d("gateService xxx", "=== gateService RAW PAYMENT FAILURE ===")
        android.util.Log.e("gateService xxx", "RAW Transaction Failure: $failure")
        EventLog.log("TXN_FAIL", "purchase ${EventLog.safe(failure)}")
        android.util.Log.e("gateService xxx", "Transaction UUID: $intentUuid")
        android.util.Log.e("gateService xxx", "Amount: $amountInCents cents")
        android.util.Log.e("gateService xxx", "Failure Type: ${failure.javaClass.simpleName}")
        android.util.Log.e("gateService xxx", "Failure Message: $failure")
        android.util.Log.d("gateService xxx", "=== END gateService PAYMENT FAILURE ===")

        // Notify listeners that transaction aborted
        gateService.notifyTransactionAbort()

        // The failure's toString text is the only input to the classification. All checks are
        // case-insensitive substring matches.
        val failureMsg = failure.toString()

        // Map the SDK failure to a result string
        val errorResult = when {
            // Handle cancellation cases
            failureMsg.contains("canceled", ignoreCase = true) ||
            failureMsg.contains("cancelled", ignoreCase = true) -> {
                // Both spellings are tested, and this branch comes first. For example, a message
                // containing both "cancelled" and "could not be established" is reported as
                // aborted, not offline.
                service.buildAbortedResponse("Transaction canceled")
            }

            // Wireless connection failed - device offline
            failureMsg.contains("could not be established", ignoreCase = true) -> {
                service.buildDeviceOfflineResponseAndSwitchBack()
            }

            // For all other errors, show explicit error message and switch back
            else -> {
                service.buildErrorResponseAndSwitchBack("Transaction failed - $failure")
            }
        }

        purchaseResult.element = errorResult

        // The cancellation test is repeated to choose the follow-up. Offline and generic errors
        // both take the else branch.
        if (failureMsg.contains("canceled", ignoreCase = true) ||
            failureMsg.contains("cancelled", ignoreCase = true)) {

            // The work runs on its own thread, so this callback counts the latch down at once
            // instead of waiting through the sleeps.
            Thread {
                try {
                    Thread.sleep(500)
                    android.util.Log.d("gateService xxx", "Payment cancelled - attempting automatic switch back to ShopTill")
                    service.tryAutomaticSwitch()

                    // The foreground app is checked about 1.5 s after the failure: 500 ms before
                    // the switch plus this 1000 ms.
                    Thread.sleep(1000)

                    // Check whether the automatic switch failed and show return notification
                    val currentApp = service.getCurrentForegroundApp()
                    // The switch counts as failed when the foreground app is neither the previous
                    // app nor any package containing "obvoria". A null foreground app counts as
                    // failed.
                    val stillInWeldaRia = currentApp != service.previousAppPackage &&
                                        (currentApp == null || !currentApp.contains("obvoria"))

                    // The notification appears only when the switch counts as failed and
                    // isAppInForeground also returns true.
                    if (stillInWeldaRia && service.isAppInForeground()) {
                        android.util.Log.d("gateService xxx", "Automatic switch failed, showing notification as backup")
                        service.showReturnToPosAppNotification()
                    } else {
                        android.util.Log.d("gateService xxx", "Automatic switch successful after cancellation")
                    }
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        } else {
            // For other transaction errors (not cancelled), show the return notification after a delay
            Thread {
                // This path makes no switch attempt of its own. After 1000 ms it always shows the
                // return notification.
                try {
                    Thread.sleep(1000)
                    android.util.Log.d("gateService xxx", "About to show return notification from gateService (failure)")
                    service.showReturnToPosAppNotification()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        }

        // Release the waiting transaction
        latch.countDown()
    }
}
