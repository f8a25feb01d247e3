/*
 * Receives the void outcome from the terminal SDK, decides between a declined and a successful
 * void, and reports it both through the shared Ref and through
 * gateService.notifyTransactionResult. A background thread then switches back to the POS app,
 * clears payment notifications and shows the return notification if the app is still in the
 * foreground. The latch is counted down at the end of each method, so the waiting caller reads a
 * filled result.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * transactionData is used to build the void response. reverseResponse's status alone decides a
 * declined void, as PaxProtocol.voidOutcome reads it without the intent lookups.
 */
class ReverseTransactionCallback(
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : ReverseTransactionListener {
    override fun onReverseTransactionCompleted(reverseResponse: ReverseResponse) {
        Log.d("Reverse", "Reverse Transaction Completed: $reverseResponse")
        try {
            Log.d("Reverse", "Reverse response: $reverseResponse")
            // Only the status is passed, with null for both other arguments; any outcome other
            // than DECLINED is treated as a successful void.
            if (PaxProtocol.voidOutcome(reverseResponse.status, null, null) == PaxProtocol.VoidOutcome.DECLINED) {
                gateService.notifyTransactionAbort()
                transactionResult.element = service.buildErrorResponseAndSwitchBack(
                    "Void declined by WeldaRia - the sale is still charged. Refund it instead."
                )
                gateService.notifyTransactionResult(transactionResult.element!!, false)
            } else {
                transactionResult.element = service.buildSuccessfulVoidResponse(transactionData)
                gateService.notifyTransactionResult(transactionResult.element!!, true)
            }
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error parsing reverse receipt: $e")
            // If the outcome check or the response building throws, the error response is stored,
            // but notifyTransactionResult is not called on this path.
            transactionResult.element = service.buildErrorResponseAndSwitchBack("receipt parsing failed,Reverse completed")
        }

        // Switch back to the POS app in the background, then clear the payment notifications
        Thread {
            try {
                // Waits a full second before switching, longer than the 500 ms used by the refund
                // and purchase callbacks.
                Thread.sleep(1000)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                service.clearPaymentNotifications()
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        latch.countDown()
    }

    override fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure) {
        Log.d("Reverse", "Reverse Transaction Failure: $reverseTransactionFailure")
        gateService.notifyTransactionAbort()
        // Same sequence as the declined branch: abort, error response, then the result reported
        // with false.
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Reverse failed - $reverseTransactionFailure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
