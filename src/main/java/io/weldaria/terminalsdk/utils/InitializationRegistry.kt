/*
 * Counts in-progress initializations per terminal UUID in one process-wide instance. begin adds
 * one, and end removes one and drops the entry at zero, so each begin needs a matching end.
 */
package io.weldaria.terminalsdk.utils

import java.util.concurrent.ConcurrentHashMap

class InitializationRegistry private constructor() {

    private val inProgress = ConcurrentHashMap<String, Int>()

    companion object {
        val shared: InitializationRegistry = InitializationRegistry()
    }

    fun begin(terminalUUID: String) {

        inProgress.merge(terminalUUID, 1) { old, n -> old + n }

     }

    /**
     * For a UUID with no entry this does nothing, because computeIfPresent skips absent keys.
     */
    fun end(terminalUUID: String) {
         // Decrement the count and drop the entry once it reaches zero
         inProgress.computeIfPresent(terminalUUID) { _, count ->
            val next = count - 1
            if (next > 0) next else null
        }

     }

    fun isAnyInProgress(): Boolean {
        return inProgress.isNotEmpty()
    }

    fun isInProgress(terminalUUID: String): Boolean {
        return inProgress.containsKey(terminalUUID)
     }
}
