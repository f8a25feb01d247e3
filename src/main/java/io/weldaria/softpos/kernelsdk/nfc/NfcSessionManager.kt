/*
 * Grants exclusive use of NFC to one owner object at a time, compared by identity, with all checks
 * and updates done under one lock so concurrent callers cannot both win.
 */
package io.weldaria.softpos.kernelsdk.nfc

import java.util.concurrent.atomic.AtomicReference

object NfcSessionManager {
    private val lock = Any()
    private val currentOwner = AtomicReference<Any?>(null)

    @JvmStatic
    fun tryAcquire(owner: Any): Boolean {
        synchronized(lock) {
            val current = currentOwner.get()
            // Acquiring again by the current owner succeeds, so the call is reentrant, and any
            // other owner gets false until release.
            return if (current == null || current === owner) {
                currentOwner.set(owner)
                true
            } else {
                false
            }
        }
    }

    @JvmStatic
    fun release(owner: Any) {
        synchronized(lock) {
            // A release from a non-owner is ignored, so only the current holder can clear the
            // slot.
            if (currentOwner.get() === owner) {
                currentOwner.set(null)
            }
        }
    }
}
