/*
 * Handles the terminal SDK's increment-authorization outcome and has the same shape as the capture
 * handler. It turns the response into a result string through gateService, writes it into the
 * shared transactionResult holder, notifies gateService with a success flag, and counts down the
 * latch a caller waits on. Because the result is stored before countDown on every path, the caller
 * must read it only after the latch opens. After an approval, a detached thread waits, tries the
 * automatic switch, waits again and clears payment notifications.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class IncrementListener(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : IncrementAuthorizationListener {

    override fun onIncrementAuthorizationCompleted(response: IncrementResponse) {
        Log.d("Increment", "Increment completed")
        Log.d("Increment", response.toString())

        // The comparison ignores case and treats a null status as not approved. For example,
        // "Approved" succeeds and null is declined.
        if (response.status?.equals("approved", ignoreCase = true) == true) {
            Log.d("Increment", "Increment approved")
            transactionResult.element =
                service.buildSuccessfulIncrementResponse(transactionData, response)
            gateService.notifyTransactionResult(transactionResult.element!!, true)

            // The delays run off the callback thread, so the latch below is released right away
            // instead of after two seconds.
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
        } else {
            Log.e("Increment", "Increment declined: " + response.status)
            // The abort notice goes out before the error result is built and reported as a failure
            // with the flag false.
            gateService.notifyTransactionAbort()
            transactionResult.element = service.buildErrorResponseAndSwitchBack(
                "Increment declined - " + response.status
            )
            gateService.notifyTransactionResult(transactionResult.element!!, false)
        }

        // Shared by the approved and declined branches, so exactly one countDown happens per
        // completed callback.
        latch.countDown()
    }

    /**
     * Covers the case where the SDK reports a failure object instead of a response, and follows
     * the same abort, build, notify and countDown order as a decline.
     */
    override fun onIncrementAuthorizationFailure(failure: IncrementAuthorizationFailure) {
        Log.e("Increment", "Increment failed: $failure")
        gateService.notifyTransactionAbort()
        transactionResult.element = service.buildErrorResponseAndSwitchBack(
            "Increment authorization failed - $failure"
        )
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
