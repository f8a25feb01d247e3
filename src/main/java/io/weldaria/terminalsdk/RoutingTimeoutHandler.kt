/*
 * When invoked, it publishes an error state with a timeout exception to the shared UI state, then
 * releases the terminal's purchase for the stored transaction id.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/** Terminalizes a routing-window timeout on the main thread. */
internal class RoutingTimeoutHandler(
    private val terminal: Terminal,
    private val transactionId: String
) : () -> Unit {
    override fun invoke() = emitTimeout()

    private fun emitTimeout() {
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Exception("Routing execute timed out")
            )
        )
        terminal.releasePurchase(transactionId)
    }
}
