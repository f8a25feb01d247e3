/*
 * Turns the terminal SDK's increment-authorization outcome into a result string for a caller
 * blocked on the shared latch. Both listener methods write the result into the shared Ref, report
 * it through gateService.notifyTransactionResult and count the latch down last, so the waiting
 * thread finds a filled element once it wakes. An approval starts a background thread that
 * switches back to the POS app and then clears payment notifications. A decline or failure
 * notifies an abort and builds its response with buildErrorResponseAndSwitchBack instead.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class IncrementAuthorizationCallback(
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : IncrementAuthorizationListener {
    override fun onIncrementAuthorizationCompleted(response: IncrementResponse) {
        Log.d("Increment", "Increment completed")
        Log.d("Increment", response.toString())
        // Status is compared as text, ignoring case; a null status makes the safe-call chain yield
        // null, which is not true, so it falls into the declined branch.
        if (response.status?.toString()?.equals("approved", ignoreCase = true) == true) {
            Log.d("Increment", "Increment approved")
            transactionResult.element = service.buildSuccessfulIncrementResponse(transactionData, response)
            gateService.notifyTransactionResult(transactionResult.element!!, true)
            // Switch back to the POS app in the background, then clear the payment notifications
            Thread {
                try {
                    // The two one-second pauses run off the listener thread, so the latch below is
                    // released without waiting for the switch or the clearing.
                    Thread.sleep(1000)
                    service.tryAutomaticSwitch()
                    Thread.sleep(1000)
                    service.clearPaymentNotifications()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        } else {
            Log.e("Increment", "Increment declined: ${response.status}")
            gateService.notifyTransactionAbort()
            transactionResult.element = service.buildErrorResponseAndSwitchBack("Increment declined - ${response.status}")
            gateService.notifyTransactionResult(transactionResult.element!!, false)
        }
        // Reached after either branch, so the waiting thread resumes whether the increment was
        // approved or declined.
        latch.countDown()
    }

    override fun onIncrementAuthorizationFailure(failure: IncrementAuthorizationFailure) {
        Log.e("Increment", "Increment failed: $failure")
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Increment authorization failed - $failure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
