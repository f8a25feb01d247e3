/*
 * Invoking the object puts the PIN state into UIStateManager's transaction flow.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

object PinTransactionStateEmitter : () -> Unit by  {
    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Pin)
}
