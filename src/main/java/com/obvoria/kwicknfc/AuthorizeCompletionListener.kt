package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * AuthorizeCompletionListener - Handles authorization completion and failure
 * On approval, also switches back to the POS app and clears payment notifications
 */
class AuthorizeCompletionListener(
    private val authorizationUuid: String,
    private val service: gateService,
    private val transactionResult: Ref.ObjectRef<String?>,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : AuthorizeListener {

    override fun onAuthorizeCompleted(authorizeResponse: AuthorizeResponse) {

        android.util.Log.d("Authorize", "Authorization completed")
        // Only a status equal to "approved", ignoring case, is approved. Every other status takes
        // the decline branch.
        android.util.Log.d("Authorize", "$authorizeResponse")

        // Check if authorization was approved
        if (authorizeResponse.status.equals("approved", ignoreCase = true)) {
            android.util.Log.d("Authorize", "Authorization approved")
            // Store mapping between SDK transaction UUID and our authorization UUID
            var lastTransaction: TransactionResponse? = null
            try {
                // If reading lastTransaction throws, the mapping is skipped and the approval still
                // goes ahead.
                lastTransaction = authorizeResponse.lastTransaction
            } catch (e: Exception) {
                // No last transaction available
            }
            if (lastTransaction != null) {
                val transactionUuid = lastTransaction.id
                gateService.transactionToIntentMap[transactionUuid] = authorizationUuid
                service.saveTransactionMapping(transactionUuid, authorizationUuid) // Save persistently
                android.util.Log.d("gateService xxx", "Stored authorization mapping: transaction UUID $transactionUuid -> intent UUID $authorizationUuid")
            }

            // The result is assigned before notifyTransactionResult, which the !! below relies on.
            transactionResult.element = service.buildSuccessfulAuthorizationResponse(transactionData, authorizeResponse, authorizationUuid)

            // Notify listeners that transaction completed successfully
            gateService.notifyTransactionResult(transactionResult.element!!, true)

            // Authorization completed: switch back to the POS app
            Thread {
                // Runs on its own thread so countDown is not delayed. It waits 1 s before
                // switching, then 1 s more before clearing notifications.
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
            android.util.Log.e("Authorize", "Authorization declined: ${authorizeResponse.status}")

            // Notify listeners that transaction was declined
            gateService.notifyTransactionAbort()

            // The abort is notified before the error result is built and reported as a failure.
            transactionResult.element = service.buildErrorResponseAndSwitchBack("Auth declined - ${authorizeResponse.status}")

            // Notify listeners that transaction result is ready (failure)
            gateService.notifyTransactionResult(transactionResult.element!!, false)
        }

        // Release the waiting transaction
        latch.countDown()
    }

    override fun onAuthorizeFailure(authorizeFailure: AuthorizeFailure) {

        android.util.Log.e("Authorize", "Authorization failed: $authorizeFailure")

        // Notify listeners that transaction aborted
        gateService.notifyTransactionAbort()

        // The result is set before the failure notification and before countDown, so listeners and
        // the waiter see the same string.
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Auth failed - $authorizeFailure")

        // Notify listeners that transaction result is ready (failure)
        gateService.notifyTransactionResult(transactionResult.element!!, false)

        // Release the waiting transaction
        latch.countDown()
    }
}
