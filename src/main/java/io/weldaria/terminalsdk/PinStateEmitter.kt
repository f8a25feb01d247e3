package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

internal object PinStateEmitter : () -> Unit {
    override operator fun invoke() {
        // tryEmit does not suspend, so this can run from plain callbacks.
        // tryEmit never suspends; if the flow cannot take the value, Pin is dropped.
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
    }
}
