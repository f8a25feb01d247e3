package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/**
 * Function object for the transaction PIN entry state.
 * This object is responsible for updating the UI state manager when the transaction state
 * transitions to PIN entry mode.
 */
internal object PinStateTransactionPinAction : () -> Unit {
    /**
     * Executes the action to transition the UI to PIN entry state.
     * Updates the transaction state in the UI state manager to Pin.
     */
    override fun invoke() {
        // tryEmit never suspends, so this can run outside a coroutine. Its Boolean result is not
        // checked.
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
