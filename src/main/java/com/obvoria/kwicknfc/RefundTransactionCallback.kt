/*
 * Receives the refund outcome from the terminal SDK and stores a response string in the shared Ref
 * for the thread waiting on the latch. A completed refund is transformed with the original amount;
 * if the transform throws, an error response is stored instead. Either way, a background thread
 * then switches back to the POS app. A failure notifies an abort and stores an error response.
 * Unlike the increment and tip callbacks, neither path calls notifyTransactionResult.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class RefundTransactionCallback(
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : RefundTransactionListener {
    override fun onRefundTransactionCompleted(refundResponse: RefundResponse) {
        Log.d("Refund", "Refund Transaction Completed: $refundResponse")
        try {
            transactionResult.element = service.transformWeldaRiaRefundResponse(refundResponse, transactionData.amount)
            Log.d("gateService xxx", "Transformed Refund Result: ${transactionResult.element.toString()}")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error parsing refund receipt: $e")
            transactionResult.element = service.buildErrorResponseAndSwitchBack("receipt parsing failed,Refund completed")
        }

        // Switch back to the POS app in the background
        Thread {
            try {
                Thread.sleep(500)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                // Only show the return notification while this app is still in the foreground
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        // Released before the background thread finishes, so the caller may read the result while
        // the switch back is still pending.
        latch.countDown()
    }

    override fun onRefundTransactionFailure(refundTransactionFailure: RefundTransactionFailure) {
        Log.d("Refund", "Refund Transaction Failure: $refundTransactionFailure")
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Refund failed - $refundTransactionFailure")
        latch.countDown()
    }
}
