package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

internal object PinStateEmitter : () -> Unit {
    override fun invoke() {
        // tryEmit does not suspend, so this can run from plain callbacks.
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
