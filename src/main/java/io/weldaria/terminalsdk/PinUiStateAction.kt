package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/**
 * Action that executes to update UI state when PIN is being entered
 * 
 * @invoke Emits PIN state to UI state manager and returns void
 */
internal object PinUiStateAction : () -> Unit {
    /**
     * Stateless singleton; emits Pin without suspending and does not check whether the emission
     * succeeded.
     */
    override fun invoke() {
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
