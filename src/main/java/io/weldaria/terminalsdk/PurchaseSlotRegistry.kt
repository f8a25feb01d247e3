package io.weldaria.terminalsdk

import java.util.Locale

/**
 * Tracks which transaction UUIDs currently have an in-flight purchase.
 *
 * Slots are keyed by normalized UUID alone; the owner is metadata stored
 * alongside each slot and used to look up the slots held by an owner.
 *
 * Thread-safe.
 */
class PurchaseSlotRegistry {

    private data class Slot(
        val owner: String,
        var readerProcessed: Boolean,
        val acquiredAtMs: Long,
    )

    private val lock = Any()
    private val slots = HashMap<String, Slot>()

    /**
     * Trim and lowercase with Locale.ROOT so " ABC " and "abc" share one slot whatever the device
     * locale.
     */
    private fun normalize(uuid: String) = uuid.trim().lowercase(Locale.ROOT)

    /**
     * Tries to claim a slot for [uuid] on behalf of [owner].
     * @return true if the caller now owns the slot; false if the slot is already held.
     */
    fun tryAcquire(uuid: String, owner: String): Boolean = synchronized(lock) {
        val key = normalize(uuid)
        /**
         * Check and insert under one lock, so two concurrent callers cannot both get true.
         */
        if (slots.containsKey(key)) return false
        slots[key] = Slot(owner, readerProcessed = false, acquiredAtMs = System.currentTimeMillis())
        return true
    }

    fun slotAgeMs(uuid: String): Long? = synchronized(lock) {
        // Null when no slot is held.
        slots[normalize(uuid)]?.let { System.currentTimeMillis() - it.acquiredAtMs }
    }

    fun markReaderProcessed(uuid: String): Boolean = synchronized(lock) {
        val slot = slots[normalize(uuid)] ?: return false
        // Only the first call for a held slot returns true; a missing slot or a repeat call
        // returns false.
        if (slot.readerProcessed) return false
        slot.readerProcessed = true
        return true
    }

    /** Releases the slot for [uuid], regardless of owner. Idempotent. */
    fun release(uuid: String) {
        synchronized(lock) {
            slots.remove(normalize(uuid))
        }
    }

    /** Drops every lease and returns how many were cleared. */
    fun clearAll(): Int = synchronized(lock) {
        val count = slots.size
        slots.clear()
        count
    }

    fun isInFlight(uuid: String): Boolean = synchronized(lock) {
        slots.containsKey(normalize(uuid))
    }

    /** Returns every normalized UUID currently leased to [owner]. */
    fun inFlightFor(owner: String): List<String> = synchronized(lock) {
        // Copied into a list so callers never iterate the map outside the lock.
        slots.filterValues { it.owner == owner }.keys.toList()
    }

    companion object {
        /**
         * Must match normalize, or external keys won't match stored slots.
         */
        fun normalizeKey(uuid: String): String = uuid.trim().lowercase(Locale.ROOT)
    }
}
