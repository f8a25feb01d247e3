/*
 * Handles the result of a void (reverse) request and, before reporting it, confirms the outcome by
 * looking up the payment intent's status. The completion callback starts two independent threads.
 * One derives a VoidOutcome from the reverse status, polls lookupIntentStatus up to twice, writes
 * the matching result string into transactionResult, notifies gateService and only then counts
 * down the latch. The other thread handles switching apps and notifications on its own timer. The
 * failure callback skips verification and reports an error directly. Because countDown happens
 * inside the verification thread, the waiting caller blocks until verification has finished.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Reverse Transaction Listener
 */
class ReverseListener(
    private val intentUuid: String,
    private val service: gateService,
    private val terminal: Terminal,
    private val transactionResult: Ref.ObjectRef<String?>,
    private val transactionData: gateService.TransactionData,
    private val latch: CountDownLatch
) : ReverseTransactionListener {

    override fun onReverseTransactionCompleted(reverseResponse: ReverseResponse) {
        Log.d("Reverse", "Reverse Transaction Completed: $reverseResponse")

        // Records the raw status, details and intent id before any verification, so the log shows
        // what the SDK reported even if verification later disagrees.
        EventLog.log(
            "REVERSE_RESULT",
            "status=" + reverseResponse.status +
                " detailStatus=" + reverseResponse.details?.status +
                " type=" + reverseResponse.details?.type +
                " amount=" + reverseResponse.details?.amount +
                " intent=" + intentUuid
        )

        // Verify the actual void outcome via the intent status before reporting it
        Thread {
            // The first outcome uses only the reverse status, with no intent data yet.
            var outcome = PaxProtocol.voidOutcome(reverseResponse.status, null, null)
            // If the status alone yields DECLINED, no lookup is made; any other outcome triggers
            // verification.
            if (outcome != PaxProtocol.VoidOutcome.DECLINED) {
                // Makes at most two lookups with one 1500 ms pause between them. If attempt 1
                // gives REVERSED, the loop stops with no wait. Otherwise attempt 2's result is
                // final, whatever voidOutcome returns.
                for (attempt in 1..2) {
                    val (intentStatus, canceledAt) = service.lookupIntentStatus(terminal, intentUuid)
                    outcome = PaxProtocol.voidOutcome(reverseResponse.status, intentStatus, canceledAt)
                    EventLog.log(
                        "VOID_VERIFY",
                        "attempt=" + attempt + " intentStatus=" + intentStatus +
                            " canceledAt=" + canceledAt + " outcome=" + outcome +
                            " intent=" + intentUuid
                    )
                    if (outcome == PaxProtocol.VoidOutcome.REVERSED) break
                    // No sleep follows the second attempt, so the pause adds at most 1.5 seconds.
                    if (attempt == 1) Thread.sleep(1500)
                }
            }

            // Each of the three outcomes writes transactionResult before the countDown below, and
            // only REVERSED reports success.
            when (outcome) {
                PaxProtocol.VoidOutcome.REVERSED -> {
                    transactionResult.element = service.buildSuccessfulVoidResponse(transactionData)
                    gateService.notifyTransactionResult(transactionResult.element!!, true)
                }
                PaxProtocol.VoidOutcome.DECLINED -> {
                    EventLog.log(
                        "VOID_DECLINED",
                        "status=" + reverseResponse.status + " intent=" + intentUuid
                    )
                    // A declined void still reports an abort, followed by an error result flagged
                    // false.
                    gateService.notifyTransactionAbort()
                    transactionResult.element = service.buildErrorResponseAndSwitchBack(
                        "Void declined by WeldaRia - the sale is still charged. Refund it instead."
                    )
                    gateService.notifyTransactionResult(transactionResult.element!!, false)
                }
                PaxProtocol.VoidOutcome.UNKNOWN -> {
                    EventLog.log(
                        "VOID_UNKNOWN",
                        "status=" + reverseResponse.status + " intent=" + intentUuid
                    )
                    gateService.notifyTransactionAbort()
                    transactionResult.element = service.buildErrorResponseAndSwitchBack(
                        "Void not confirmed by WeldaRia - check the WeldaRia portal before retrying or refunding."
                    )
                    gateService.notifyTransactionResult(transactionResult.element!!, false)
                }
            }
            // The latch is released only after verification, so callers wait up to the lookup time
            // plus 1.5 seconds.
            latch.countDown()
        }.start()

        // Switch back to the POS app after a short delay
        Thread {
            try {
                Thread.sleep(1000)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                service.clearPaymentNotifications()
                // The return-to-POS notification appears only if the app is still in the
                // foreground after the switch attempt.
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()
    }

    /**
     * A failure skips intent verification entirely and counts down on the callback thread itself.
     */
    override fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure) {
        Log.d("Reverse", "Reverse Transaction Failure: $reverseTransactionFailure")
        gateService.notifyTransactionAbort()
        transactionResult.element =
            service.buildErrorResponseAndSwitchBack("Reverse failed - $reverseTransactionFailure")
        gateService.notifyTransactionResult(transactionResult.element!!, false)
        latch.countDown()
    }
}
