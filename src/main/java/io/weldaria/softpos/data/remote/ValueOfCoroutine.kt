/*
 * Races a list of deferred Results and returns the first successful value, or null once they have
 * all failed.
 */
package io.weldaria.softpos.data.remote

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun valueOf(deferreds: List<Deferred<Result<Any?>>>): Any? = coroutineScope {
    // Completes at most once, so the first success wins.
    val result = CompletableDeferred<Any?>()
    deferreds.forEach { deferred ->
        launch {
            val res = deferred.await()
            when {
                res.isSuccess -> {
                    if (!result.isCompleted) {
                        // For example, with two deferreds where the second succeeds first, its
                        // value is returned and the first is cancelled.
                        result.complete(res.getOrThrow())
                        // Cancel the remaining coroutines
                        deferreds.forEach { it.cancel() }
                    }
                }
                // A failure completes the result only when no deferred is still running.
                res.isFailure && deferreds.count { !it.isCompleted } == 0 -> {
                    // If all coroutines have failed and there's no successful completion
                    result.completeExceptionally(res.exceptionOrNull() ?: RuntimeException("All coroutines failed"))
                }
            }
        }
    }
    // Exceptional completion becomes null. With an empty list nothing completes the result, so
    // await keeps suspending.
    runCatching {
        result.await()
    }.getOrNull()
}
