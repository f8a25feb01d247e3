package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/**
 * Pushes the Pin transaction state to the shared UI flow; one singleton serves every caller.
 */
internal object PinStateUiNotifier : Function0<Unit> {
    override fun invoke() {
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
