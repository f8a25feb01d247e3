package io.weldaria.terminalsdk.utils

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import java.util.concurrent.atomic.AtomicInteger

/**
 * Returns the first successful value, or null once every deferred has failed.
 */
suspend fun <T : Any?> awaitFastestResponse(
        deferredList: List<Deferred<Result<T>>>
): T? =
        supervisorScope {
                // Completed at most once, by the first success or by the last failure.
                val completion = CompletableDeferred<T>()
                // Number of deferreds whose failure has been handled
                val failures = AtomicInteger(0)

                // For each deferred, wait for it to finish and handle its result
                deferredList.forEach { deferred ->
                        launch {
                                val result = deferred.await()
                                when {
                                        result.isSuccess -> {
                                                // success - complete the result
                                                if (!completion.isCompleted) {
                                                        // Completing and then cancelling the others makes
                                                        // their waiting children end, so supervisorScope
                                                        // need not wait for the slowest one.
                                                        completion.complete(result.getOrThrow())

                                                        // Cancel all remaining coroutines
                                                        deferredList.forEach { it.cancel() }
                                                }
                                        }
                                        else -> {
                                                // failure - only act once every deferred has failed
                                                if (failures.incrementAndGet() == deferredList.size) {
                                                        // All coroutines failed, complete the completion with last failure exception
                                                        result.exceptionOrNull()?.let { exception
                                                                ->
                                                                completion.completeExceptionally(exception)
                                                        }
                                                                ?: completion.completeExceptionally(
                                                                        RuntimeException("All coroutines failed")
                                                                )
                                                }
                                        }
                                }
                        }
                }

                // Wait for the result or the failure
                try {
                        completion.await()
                } catch (e: Throwable) {
                        // Failure becomes null, so a successful null result looks the same to
                        // callers.
                        null
                }
        }
