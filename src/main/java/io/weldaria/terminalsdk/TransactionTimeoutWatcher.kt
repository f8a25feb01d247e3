/*
 * Waits sixty seconds, then claims the routing window if nothing resolved it first, drops it from
 * the terminal's window map and schedules the timeout handler on the main thread.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Fires the timeout flow if a routing window isn't resolved within 60s. */
internal class TransactionTimeoutWatcher(
    private val window: Terminal.RoutingWindow,
    private val terminal: Terminal,
    private val transactionId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            delay(60_000)
        } catch (_: CancellationException) {
            // A cancelled wait exits quietly and leaves the window untouched.
            return
        }
        // Only one caller can flip resolved from false to true, so the timeout does nothing once
        // another path has settled the window.
        if (!window.resolved.compareAndSet(false, true)) return
        terminal.routingExecuteWindows.remove(transactionId, window)
        runOnMainThread(RoutingTimeoutHandler(terminal, transactionId))
    }
}
