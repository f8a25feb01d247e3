/*
 * Receives the outcome of a sent card transaction, turns it into a response string held in the
 * shared Ref, and then releases the caller waiting on the latch. Both callbacks write
 * transactionResult before counting down, so a caller whose await returns can read the value set
 * here. After success or cancellation, a background thread tries to switch back to the POS app and
 * posts a notification if this app is still in front. For failures, the failure text decides
 * between the aborted, device-offline and generic error responses.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * transactionResult and latch are shared with the caller; this listener writes the Ref once per
 * callback and counts the latch down once.
 */
class ProcessTransactionSendListener(
    private val transactionData: gateService.TransactionData,
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val latch: CountDownLatch
) : SendTransactionListener {
    override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
        Log.d("gateService xxx", "=== gateService RAW TRANSACTION RESPONSE 2071 ===")
        Log.d("gateService xxx", "Transaction Type: ${transactionData.transType}")
        Log.d("gateService xxx", "RAW Transaction Response: $transactionResponse")
        Log.d("gateService xxx", "Transaction UUID: ${transactionData.transactionUUID}")
        Log.d("gateService xxx", "Amount: ${transactionData.amount} cents")

        try {
            val receipt = transactionResponse.lastTransaction

            // The amount passed here is the one from transactionData, which the log above reports
            // in cents.
            val pinpadResponse = service.transformWeldaRiaPurchaseResponse(transactionResponse, receipt, transactionData.amount)

            transactionResult.element = pinpadResponse
            Log.d("gateService xxx", "Transformed Transaction Result: ${pinpadResponse.toString()}")

        } catch (e: Exception) {
            Log.e("gateService xxx", "Error parsing receipt: $e")
            // Reading lastTransaction or transforming it may throw; the payment has still gone
            // through, so the error message says it completed rather than failed.
            transactionResult.element = service.buildErrorResponseAndSwitchBack("receipt parsing failed, Transaction completed")
        }

        // Switch back shortly after the payment completes; if this app is still
        // in the foreground afterwards, post a notification to return to the POS.
        Thread {
            try {
                Thread.sleep(500)

                service.tryAutomaticSwitch()

                Thread.sleep(1000)
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so an interrupted sleep still leaves the thread
                // marked as interrupted.
                Thread.currentThread().interrupt()
            }
        }.start()

        // Counts down without waiting for the switch thread, so the caller resumes about 1.5 s
        // before the foreground check.
        latch.countDown()
    }

    override fun onSendTransactionFailure(failure: io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure) {
        Log.e("gateService xxx", "Transaction failed: $failure")
        EventLog.log("TXN_FAIL", "transaction ${EventLog.safe(failure)}")
        // This runs for every failure, including offline and generic errors, not only
        // cancellations.
        gateService.notifyTransactionAbort()
        // Check the failure text for a cancellation first, so an abort always
        // maps to the aborted response.
        val failureText = failure.toString()
        // The match ignores case and accepts both spellings, so "Canceled" and "CANCELLED" both
        // count as an abort.
        val isCancelled = failureText.contains("canceled", true) ||
                failureText.contains("cancelled", true)

        transactionResult.element = when {
            isCancelled ->
                service.buildAbortedResponse("Transaction canceled")
            // Connection could not be established -> device offline response
            failureText.contains("could not be established", true) ->
                service.buildDeviceOfflineResponseAndSwitchBack()
            else ->
                service.buildErrorResponseAndSwitchBack("Transaction failed - $failure")
        }

        // On abort, switch back after a short settle and fall back to a
        // notification if this app is still in the foreground.
        if (isCancelled) {
            // Only cancellation starts this thread; the offline and error branches above call
            // builders whose names end in SwitchBack.
            Thread {
                try {
                    Thread.sleep(500)
                    service.tryAutomaticSwitch()
                    Thread.sleep(1000)
                    if (service.isAppInForeground()) {
                        service.showReturnToPosAppNotification()
                    }
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        }
        // Also runs on every failure path, after the Ref has been set.
        latch.countDown()
    }
}
