/*
 * Suspending Terminal extension that forwards a pending bind to handleDccPendingTransaction.
 */
package io.weldaria.terminalsdk

internal suspend fun Terminal.sendReply(pendingBind: Terminal.PendingBind) {

    handleDccPendingTransaction(pendingBind)

}
