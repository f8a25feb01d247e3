/*
 * Acts as a one-argument function that takes a cancelled flag for a refund response. The callback
 * always receives a response, and that response is rewritten as declined for reversal only when
 * the flag is true and the last transaction has an id.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.withDeclinedOutcomeForReversal
import kotlin.jvm.internal.Lambda

internal class SetOnCancelWithReverseRequest(

    private val response: RefundResponse,

    private val callback: (RefundResponse) -> Unit,

    private val terminal: Terminal,

    private val transactionId: String

) : Lambda<Unit>(1),

Function1<Boolean, Unit> {

override fun invoke(cancelled: Boolean) {

    onCancelled(cancelled)

}

public fun onCancelled(isCancelled: Boolean) {

    val cancelledResponse = isCancelled.let { cancelled ->
        val lastTransactionId = response.lastTransaction?.id
        // Both conditions must hold. For example, a cancelled flag with a null lastTransaction
        // passes the original response through unchanged.
        if (cancelled && lastTransactionId != null) {
            response.withDeclinedOutcomeForReversal(lastTransactionId)
        } else {
            response
        }
    }

    // Runs before the reversal check, which reads status from the original response, not from the
    // rewritten one.
    callback.invoke(cancelledResponse)

    // An approved refund that was cancelled is reversed in the background
    if (isCancelled && response.status == "approved") {
        terminal.reverseIntentSilently(transactionId = transactionId)
    }

}






}
