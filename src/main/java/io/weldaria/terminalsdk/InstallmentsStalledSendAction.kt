/*
 * A callable object that, when invoked, passes the session's intent id and listener to the
 * terminal's terminalizeStalledSend.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal class InstallmentsStalledSendAction(
    private val terminal: Terminal,
    private val session: RoutingSession,
    private val listener: SendTransactionListener
) : () -> Unit {
    override operator fun invoke() {
        terminal.terminalizeStalledSend(session.intentId, listener)
    }
}
