package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.DccInquireResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until the pending DCC inquire deferred completes, then returns its result.
 */
internal class AwaitDccInquireCoroutine(
    private var deferred: CompletableDeferred<Result<DccInquireResponse>>,
) : suspend (CoroutineScope) -> Result<DccInquireResponse> {

    override suspend fun invoke(scope: CoroutineScope): Result<DccInquireResponse> {
        // Returns a failed Result as a value rather than throwing it; suspends for as long as the
        // deferred stays incomplete.
        return deferred.await()
    }
}
