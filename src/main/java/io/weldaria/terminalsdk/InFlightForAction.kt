/*
 * Suspendable action that, on each call, gets the terminal's reconcile use case and runs it with
 * the listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReconcileListener

internal class InFlightForAction(
    private val terminal: Terminal,
    private val listener: ReconcileListener,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val ruc = terminal.provideReconcileUseCase()
        ruc.invoke(listener)
    }
}
