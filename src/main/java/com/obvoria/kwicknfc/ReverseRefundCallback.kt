/*
 * Mirrors the refund callback, writing a response string to the shared Ref and releasing the latch
 * at the end of either method. On completion, a transform error is caught and replaced with an
 * error response. A background thread then waits 500 ms, switches back, waits another second and
 * shows the return notification only if the app is still in the foreground. On failure it notifies
 * an abort and stores an error response without calling notifyTransactionResult.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Handles a reverse through the refund listener, so the result comes from
 * transformWeldaRiaRefundResponse with the original amount.
 */
class ReverseRefundCallback(
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : RefundTransactionListener {
    override fun onRefundTransactionCompleted(reverseResponse: RefundResponse) {
        Log.d("Reverse", "Reverse Transaction Completed: $reverseResponse")
        try {
            transactionResult.element = service.transformWeldaRiaRefundResponse(reverseResponse, transactionData.amount)
            Log.d("gateService xxx", "Transformed Reverse Result: ${transactionResult.element.toString()}")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error parsing reverse receipt: $e")
            transactionResult.element = service.buildErrorResponseAndSwitchBack("receipt parsing failed, Reverse completed")
        }

        // Switch back to the POS app in the background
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

        // Counted down once the thread is started, not once it finishes, so the 1.5 seconds of
        // switching do not delay the caller.
        latch.countDown()
    }

    override fun onRefundTransactionFailure(reverseTransactionFailure: RefundTransactionFailure) {
        Log.d("Reverse", "Reverse Transaction Failure: $reverseTransactionFailure")
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Reverse failed - $reverseTransactionFailure")
        latch.countDown()
    }
}
