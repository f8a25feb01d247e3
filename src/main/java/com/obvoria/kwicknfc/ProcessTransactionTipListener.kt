/*
 * Handles the tip-adjust callbacks. Each builds a response string into the shared Ref, reports it
 * through gateService.notifyTransactionResult with a success flag, and then counts down the latch
 * so the waiting caller can read the result. On success only, a background thread waits 1 s, tries
 * switching back, and clears payment notifications 1 s later.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ProcessTransactionTipListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : TipTransactionListener {
    override fun onTipTransactionSuccess(purchaseResponse: PurchaseResponse) {
        val receipt = purchaseResponse.lastReceipt
        Log.d("TipAdjust", "Tip adjustment successful: ${receipt?.ePXReceipt}")
        Log.d("TipAdjust", purchaseResponse.toString())

        transactionResult.element =
            service.buildSuccessfulTipAdjustResponse(transactionData, purchaseResponse)

        // The Ref is read back right after it is assigned, so the notification carries the same
        // string the caller will see.
        gateService.notifyTransactionResult(transactionResult.element!!, true)

        // Switch back after the tip adjustment, then clear payment notifications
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

        // Released immediately; the switch and notification clearing happen about 1 to 2 s after
        // the caller resumes.
        latch.countDown()
    }

    override fun onTipTransactionFailure(failure: TipTransactionFailure) {
        Log.e("TipAdjust", "Tip adjustment failed: $failure")
        // Abort is signalled before the error response is built and before the result is reported
        // with false.
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Tip adjust failed - $failure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
