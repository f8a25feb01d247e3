/*
 * Signals read-card success to the listener each time it is invoked, taking no input.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class TransactionStatusCompanionReadCardAction(
    private val listener: ReadCardListener,
) : () -> Unit {

    override fun invoke() {
        listener.onReadCardSuccess()
    }
}
