package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.ReverseResponse

/**
 * Handles a reverse response by passing the id of its last transaction (or null
 * when there is none) on to [Terminal].
 */
internal class ReverseResponseHandler(
    private val terminal: Terminal,
) : (ReverseResponse) -> Unit {
    override fun invoke(resp: ReverseResponse) {
        // A response without a last transaction still stops the guard, passing null as the id.
        terminal.stopReverseTimeoutGuard(resp.lastTransaction?.id)
    }
}
