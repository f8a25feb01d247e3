/*
 * Runs a token refresh per key one caller at a time: each caller counts itself onto the key's
 * shared mutex, rechecks alreadyRefreshed inside it, then uncounts.
 */
package io.weldaria.terminalsdk.data.remote

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object TokenRefreshCoordinator {

    // One mutex per key, removed again once no caller holds a reference to it.
    private val locks = ConcurrentHashMap<String, RefCountedLock>()

    suspend fun singleFlight(
        key: String,
        alreadyRefreshed: () -> Boolean,
        refresh: suspend () -> Result<Unit>,
    ): Result<Unit> {
        val lock = acquire(key)
        try {
            return lock.mutex.withLock {
                // Rechecked under the lock, so callers that waited behind a finished refresh
                // return success without refreshing again.
                if (alreadyRefreshed()) {
                    Result.success(Unit)
                } else {
                    refresh()
                }
            }
        } finally {
            // Inside finally, so a failing or cancelled refresh still drops the count and the
            // entry can leave the map.
            release(key)
        }
    }

    private fun acquire(key: String): RefCountedLock =
        locks.compute(key) { _, existing ->
            val current = existing ?: RefCountedLock()
            // Counted inside compute, which is atomic per key, so a concurrent release cannot
            // remove a lock being handed out.
            current.apply { refCount++ }
        }!!

    private fun release(key: String) {
        locks.compute(key) { _, existing ->
            if (existing == null) {
                return@compute null
            }
            existing.refCount--
            if (existing.refCount <= 0) null else existing
        }
    }

    private class RefCountedLock {
        val mutex: Mutex = Mutex()
        var refCount: Int = 0
    }
}
