/*
 * Bridges the callback-based DCC inquiry listener into a coroutine result by completing the
 * wrapped deferred once, with success or with an IllegalStateException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.DccInquireResponse
import io.weldaria.terminalsdk.listeners.DccInquireListener
import io.weldaria.terminalsdk.listeners.failures.DccInquireFailure
import kotlinx.coroutines.CompletableDeferred

internal class DccInquireCompletion(
    private val deferred: CompletableDeferred<Result<DccInquireResponse>>
) : DccInquireListener {

    override fun onDccInquireCompleted(dccInquireResponse: DccInquireResponse) {
        // The first callback wins: once either callback has completed the deferred, later calls
        // return without building a result.
        if (deferred.isCompleted) return
        deferred.complete(Result.success(dccInquireResponse))
    }

    override fun onDccInquireFailure(dccInquireFailure: DccInquireFailure) {
        if (deferred.isCompleted) return
        // Only the Failure subtype carries a message and cause; any other subtype yields the
        // default text and a null cause.
        val failure = dccInquireFailure as? DccInquireFailure.Failure
        deferred.complete(
            Result.failure(
                IllegalStateException(
                    failure?.message ?: "DCC inquiry failed",
                    failure?.cause
                )
            )
        )
    }
}
