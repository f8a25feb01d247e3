/*
 * Pushes the Pin transaction state into the shared UI state whenever the object is invoked.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/** Emits the PIN transaction state. */
internal object PinPromptEmitter : () -> Unit {
    override fun invoke() = emitPinPrompt()

    private fun emitPinPrompt() {
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
