/*
 * Receives the response to a reverse that the terminal SDK delivers through its refund-listener
 * interface. It converts that response with the same refund transformer, using the original
 * amount, and stores the result in the shared holder. It then releases the latch for the waiting
 * caller. As in the plain refund handler, neither callback calls notifyTransactionResult, and only
 * the failure path calls notifyTransactionAbort. A background thread switches back after 500 ms
 * and shows a return-to-POS notification if the app is still in front a second later.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Reverse Refund Listener (for handling reverse refund responses)
 */
class ReverseRefundListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : RefundTransactionListener {

    override fun onRefundTransactionCompleted(reverseResponse: RefundResponse) {
        Log.d("Reverse", "Reverse Transaction Completed: $reverseResponse")

        // Transform WeldaRia's reverse refund response into the result format
        try {
            // The response is a RefundResponse, so the refund transformer applies directly, with
            // the amount taken from the original transaction data.
            transactionResult.element = service.transformWeldaRiaRefundResponse(
                reverseResponse,
                transactionData.amount
            )
            Log.d("gateService xxx", "Transformed Reverse Result: " + transactionResult.element.toString())
        } catch (e: Exception) {
            // On a parse error a fallback error result is stored, so the holder is never left null
            // after a completed reverse.
            Log.e("gateService xxx", "Error parsing reverse receipt: $e")
            // Set fallback error response
            transactionResult.element = service.buildErrorResponseAndSwitchBack(
                "receipt parsing failed, Reverse completed"
            )
        }

        // Switch back to the POS app after a short delay
        Thread {
            try {
                Thread.sleep(500)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                // The foreground check decides whether the user still needs a manual prompt after
                // the automatic switch.
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        // The latch is released straight away, while the switch thread keeps running.
        latch.countDown()
    }

    override fun onRefundTransactionFailure(reverseTransactionFailure: RefundTransactionFailure) {
        Log.d("Reverse", "Reverse Transaction Failure: $reverseTransactionFailure")
        // The abort notice precedes storing the error result, and the latch is released last so
        // the waiter sees the stored string.
        gateService.notifyTransactionAbort()
        transactionResult.element =
            service.buildErrorResponseAndSwitchBack("Reverse failed - $reverseTransactionFailure")
        latch.countDown()
    }
}
