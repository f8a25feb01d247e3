/*
 * Turns a Play Integrity token Task into a suspending call that resumes once, with either the
 * token string or the task's exception wrapped in a Result.
 */
package io.weldaria.softpos.trustsdk.obf.keys

import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityTokenResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object IntegrityTokenAwaiter {

    suspend fun await(task: Task<IntegrityTokenResponse>): Result<String> {
        // Only the first callback to fire resumes the continuation.
        val observe = AtomicBoolean(false)
        return suspendCancellableCoroutine { cont ->
            task.addOnSuccessListener { response ->
                if (observe.compareAndSet(false, true)) {
                    // A null token resumes as an empty string rather than as a failure.
                    cont.resume(Result.success(response.token().orEmpty()))
                }
            }
            task.addOnFailureListener { exception ->
                if (observe.compareAndSet(false, true)) {
                    // Failures come back as Result.failure instead of being thrown, so callers
                    // must inspect the Result.
                    cont.resume(Result.failure(exception))
                }
            }
        }
    }
}
