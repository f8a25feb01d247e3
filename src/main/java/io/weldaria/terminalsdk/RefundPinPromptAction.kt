/*
 * A shared callback with no arguments that, when invoked, pushes the Pin state onto
 * UIStateManager's transaction state flow.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

internal data object RefundPinPromptAction : () -> Unit {
    override fun invoke() {
        emitPin()
    }

    private fun emitPin() {
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
