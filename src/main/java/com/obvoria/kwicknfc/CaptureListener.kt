/*
 * Receives the terminal SDK's capture-authorization outcome, stores a response string built by
 * gateService in the shared transactionResult holder, and then releases the latch that a waiting
 * caller blocks on. Every path writes transactionResult before calling countDown, so the caller
 * can read it once the latch opens. Each path also reports the result through gateService's
 * companion-level notifyTransactionResult, flagged true only for an approval. Approval
 * additionally starts a background thread that switches apps and clears payment notifications,
 * while declines and failures call notifyTransactionAbort first.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class CaptureListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : CaptureAuthorizationListener {

    override fun onCaptureAuthorizationCompleted(response: CaptureResponse) {
        Log.d("Capture", "Capture completed")
        Log.d("Capture", response.toString())

        // A null status or any text other than "approved" (case ignored) takes the decline branch;
        // "APPROVED" approves, "pending" declines.
        if (response.status?.equals("approved", ignoreCase = true) == true) {
            Log.d("Capture", "Capture approved")
            transactionResult.element =
                service.buildSuccessfulCaptureResponse(transactionData, response)
            // The !! relies on the builder call just above having returned a non-null string.
            gateService.notifyTransactionResult(transactionResult.element!!, true)

            // Runs on a separate thread so the callback returns and the latch opens without
            // waiting through the two one-second sleeps.
            Thread {
                try {
                    Thread.sleep(1000)
                    service.tryAutomaticSwitch()
                    Thread.sleep(1000)
                    service.clearPaymentNotifications()
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so the interruption is not silently lost.
                    Thread.currentThread().interrupt()
                }
            }.start()
        } else {
            Log.e("Capture", "Capture declined: " + response.status)
            gateService.notifyTransactionAbort()
            transactionResult.element =
                service.buildErrorResponseAndSwitchBack("Capture declined - " + response.status)
            gateService.notifyTransactionResult(transactionResult.element!!, false)
        }

        // Reached after either branch, so the waiter may resume while the approval thread is still
        // sleeping.
        latch.countDown()
    }

    /**
     * Unlike a decline, no response object arrives here, so the failure's own text is folded into
     * the error message.
     */
    override fun onCaptureAuthorizationFailure(failure: CaptureAuthorizationFailure) {
        Log.e("Capture", "Capture failed: $failure")
        gateService.notifyTransactionAbort()
        transactionResult.element =
            service.buildErrorResponseAndSwitchBack("CaptureAuth failed - $failure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
