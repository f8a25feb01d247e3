/*
 * Invoking it calls onReadCardSuccess on the held listener; nothing else happens.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class TransactionStatusReadCardAction(
    private val listener: ReadCardListener,
) : () -> Unit {

    override fun invoke() {
        listener.onReadCardSuccess()
    }
}
