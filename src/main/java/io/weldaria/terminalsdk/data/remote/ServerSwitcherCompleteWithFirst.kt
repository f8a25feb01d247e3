package io.weldaria.terminalsdk.data.remote

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Awaits [firstDeferred]. On success, if [result] is not yet completed, completes it with the value
 * and cancels all [others]. On failure, completes [result] exceptionally with the error once all
 * [others] have already completed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun <T : Any> completeWithFirst(
    firstDeferred: Deferred<Result<T>>,
    result: CompletableDeferred<T>,
    others: List<Deferred<*>>,
) {
    // Throws CancellationException if this deferred was cancelled because another one succeeded.
    val r = firstDeferred.await()
    if (r.isSuccess) {
        // Only the first success completes result. Later successes are dropped.
        if (!result.isCompleted) {
            result.complete(r.getOrThrow())
            others.forEach { it.cancel() }
        }
    } else {
        // Only complete exceptionally if every other coroutine has already completed and none succeeded.
        if (others.count { !it.isCompleted } == 0 &&
            others.none { it.isCompleted && !it.isCancelled && (it.getCompleted() as? Result<*>)?.isSuccess == true }
        ) {
            // The error is from this deferred, the last one to finish.
            result.completeExceptionally(
                r.exceptionOrNull() ?: RuntimeException("All coroutines failed")
            )
        }
    }
}
