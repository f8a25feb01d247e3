/*
 * Returns a lambda that passes each string in the list to releasePurchase, then emits an error
 * transaction state carrying the stalled-transaction message.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

internal fun Terminal.refundDefaultFinish(list: List<String>) = {
    list.forEach { releasePurchase(it) }
    UIStateManager.transactionState.tryEmit(
        UIStateManager.TransactionState.Error(Throwable(stalledTransactionMessage))
    )
}
