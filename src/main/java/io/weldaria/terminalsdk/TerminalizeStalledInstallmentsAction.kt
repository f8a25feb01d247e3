/*
 * A zero-argument action that holds a terminal, a transaction id and a listener, and passes them
 * to terminal.terminalizeStalledInstallments when invoked.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener

internal class TerminalizeStalledInstallmentsAction(
    private val terminal: Terminal,
    private val transactionId: String,
    private val listener: InstallmentsListener,
) : () -> Unit {
    override fun invoke() = terminalizeStalled()

    private fun terminalizeStalled() = terminal.terminalizeStalledInstallments(transactionId, listener)
}
