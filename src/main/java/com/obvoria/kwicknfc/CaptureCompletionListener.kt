package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * CaptureCompletionListener - Handles capture completion and failure
 * On approval, also switches back to the POS app and clears payment notifications
 */
class CaptureCompletionListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : CaptureAuthorizationListener {

    override fun onCaptureAuthorizationCompleted(captureResponse: CaptureResponse) {

        // As with authorization, only "approved", ignoring case, counts as success.
        android.util.Log.d("Capture", "Capture completed")
        android.util.Log.d("Capture", "$captureResponse")

        // Check if capture was approved
        if (captureResponse.status.equals("approved", ignoreCase = true)) {
            android.util.Log.d("Capture", "Capture approved")

            // Unlike authorization, no transaction-to-intent mapping is stored on capture.
            transactionResult.element = service.buildSuccessfulCaptureResponse(transactionData, captureResponse)

            // Notify listeners that transaction completed successfully
            gateService.notifyTransactionResult(transactionResult.element!!, true)

            // Capture completed: switch back to the POS app
            Thread {
                // Waits 1 s before the switch and 1 s more before clearing notifications, off the
                // callback thread so countDown below is not held up.
                try {
                    Thread.sleep(1000)
                    service.tryAutomaticSwitch()
                    // Clear payment notifications after switching back
                    Thread.sleep(1000)
                    service.clearPaymentNotifications()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        } else {
            android.util.Log.e("Capture", "Capture declined: ${captureResponse.status}")

            // Notify listeners that transaction was declined
            gateService.notifyTransactionAbort()

            // A declined capture notifies an abort first, then reports this error result as a
            // failure.
            transactionResult.element = service.buildErrorResponseAndSwitchBack("Capture declined - ${captureResponse.status}")

            // Notify listeners that transaction result is ready (failure)
            gateService.notifyTransactionResult(transactionResult.element!!, false)
        }

        // Release the waiting transaction
        latch.countDown()
    }

    override fun onCaptureAuthorizationFailure(captureAuthorizationFailure: CaptureAuthorizationFailure) {

        android.util.Log.e("Capture", "Capture failed: $captureAuthorizationFailure")

        // Notify listeners that transaction aborted
        gateService.notifyTransactionAbort()

        // The result is assigned before notifyTransactionResult, whose !! requires it to be
        // non-null.
        transactionResult.element = service.buildErrorResponseAndSwitchBack("CaptureAuth failed - $captureAuthorizationFailure")

        // Notify listeners that transaction result is ready (failure)
        gateService.notifyTransactionResult(transactionResult.element!!, false)

        // Release the waiting transaction
        latch.countDown()
    }
}
