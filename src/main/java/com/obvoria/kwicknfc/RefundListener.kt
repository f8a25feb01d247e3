/*
 * Handles the outcome of a refund sent through the terminal SDK. On completion it converts the SDK
 * response into the result string through gateService, using the original transaction amount. It
 * writes that string into the shared holder and releases the latch so the waiting caller can read
 * it. Neither callback here calls notifyTransactionResult, so the outcome reaches the caller only
 * through transactionResult. On completion, a background thread switches back and, if the app is
 * still in the foreground, shows a return-to-POS notification.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Refund Transaction Listener
 */
class RefundListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : RefundTransactionListener {

    override fun onRefundTransactionCompleted(refundResponse: RefundResponse) {
        Log.d("Refund", "Refund Transaction Completed: $refundResponse")

        // Transform WeldaRia's refund response into the result format
        try {
            // The amount comes from the original transactionData rather than from the refund
            // response.
            transactionResult.element = service.transformWeldaRiaRefundResponse(
                refundResponse,
                transactionData.amount
            )
            Log.d("gateService xxx", "Transformed Refund Result: " + transactionResult.element.toString())
        } catch (e: Exception) {
            // Any exception from the transform still leaves a non-null result, so the waiter never
            // reads an empty holder after a completed refund.
            Log.e("gateService xxx", "Error parsing refund receipt: $e")
            // Set fallback error response
            transactionResult.element = service.buildErrorResponseAndSwitchBack(
                "receipt parsing failed,Refund completed"
            )
        }

        // Switch back to the POS app after a short delay
        Thread {
            try {
                // The first delay here is 500 ms, shorter than the one second used by capture and
                // increment.
                Thread.sleep(500)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                // The notification is shown only if the automatic switch left this app in front
                // about one second later.
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        // The latch is released immediately, without waiting for the switch thread.
        latch.countDown()
    }

    override fun onRefundTransactionFailure(refundTransactionFailure: RefundTransactionFailure) {
        Log.d("Refund", "Refund Transaction Failure: $refundTransactionFailure")
        // Only the failure path sends an abort notice; a completed refund never does, even when
        // transformation fails.
        gateService.notifyTransactionAbort()
        transactionResult.element =
            service.buildErrorResponseAndSwitchBack("Refund failed - $refundTransactionFailure")
        latch.countDown()
    }
}
