/*
 * A stateless action that, when invoked, switches the shared UI transaction state to PIN entry
 * through tryEmit.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

internal object ShowPinStateAction : () -> Unit {
    override fun invoke() = showPin()

    private fun showPin() {
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
