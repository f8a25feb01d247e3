/*
 * Handles the tip-adjust outcome from the terminal SDK: it stores a response in the shared Ref,
 * reports it through gateService.notifyTransactionResult and releases the latch. On success, it
 * builds the tip-adjust response from the returned purchase data. It then starts a background
 * thread that switches back to the POS app and clears payment notifications. On failure, it
 * notifies an abort and reports an error response as unsuccessful.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class TipTransactionCallback(
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : TipTransactionListener {
    override fun onTipTransactionSuccess(purchaseResponse: PurchaseResponse) {
        val purchaseReceipt = purchaseResponse.lastReceipt
        // lastReceipt may be null; the safe call then logs "null" instead of throwing.
        Log.d("TipAdjust", "Tip adjustment successful: ${purchaseReceipt?.ePXReceipt}")
        Log.d("TipAdjust", purchaseResponse.toString())
        transactionResult.element = service.buildSuccessfulTipAdjustResponse(transactionData, purchaseResponse)
        gateService.notifyTransactionResult(transactionResult.element!!, true)

        // Switch back to the POS app in the background, then clear the payment notifications
        Thread {
            try {
                Thread.sleep(1000)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                service.clearPaymentNotifications()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        // Counted down without waiting for the background thread, so the caller continues during
        // the two-second switch sequence.
        latch.countDown()
    }

    override fun onTipTransactionFailure(failure: TipTransactionFailure) {
        Log.e("TipAdjust", "Tip adjustment failed: $failure")
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Tip adjust failed - $failure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
