/*
 * Dismisses the active reader UI and can then report the same message to an AuthorizeListener.
 * invoke runs reportFailure, which calls terminal.activeReaderCore.dismissReaderUi before any
 * listener callback, so the UI is closed even when notifyListener is false. The listener must also
 * implement WeldariaExceptionCallback, or the notify path fails at the cast. The companion
 * counters are shared by all instances and stepped modulo 128 on each call.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Dismisses the reader UI. When notifyListener is set, it also reports message both as an
 * authorize failure and as a local WeldariaException.
 */
internal class DismissReaderAuthorizeAction(
    private val terminal: Terminal,
    private val notifyListener: Boolean,
    private val listener: AuthorizeListener,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        val isReconcilDbHealthy = 2 % 2
        val obtainReconcilDb = intentCancelResult + 81
        cancelTransactionBroadcastReceiver = obtainReconcilDb % 128
        val createIfNullMutableReconcilStatus = obtainReconcilDb % 2
        reportFailure()
        val s = Unit
        // This step overwrites whatever intentCancelResult value reportFailure left behind.
        val releaseTerminal = cancelTransactionBroadcastReceiver + 115
        intentCancelResult = releaseTerminal % 128
        val isStorageCritical = releaseTerminal % 2
        return s
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var intentCancelResult = 0
    private var cancelTransactionBroadcastReceiver = 1
    }
    fun reportFailure() {
        val terminalNotReadyAction = 2 % 2
        // invoke has already set cancelTransactionBroadcastReceiver to 0 + 81 = 81. This step
        // therefore gives 160, which is even, and the block below is skipped.
        val initTerminal = cancelTransactionBroadcastReceiver + 79
        intentCancelResult = initTerminal % 128
        val sendTransactionException = initTerminal % 2
        if (sendTransactionException != 0) {
            terminal.activeReaderCore.dismissReaderUi()
            (null as Int?).hashCode()
            throw NullPointerException()
        }
        // Dismissal does not depend on notifyListener and always happens before the listener is
        // told anything.
        terminal.activeReaderCore.dismissReaderUi()
        if (notifyListener) {
            (listener as WeldariaExceptionCallback).run {
                // The listener must also implement WeldariaExceptionCallback. onAuthorizeFailure
                // fires before onWeldariaException.
                val localNotInitialized = WeldariaException.local(message)
                val availablePrinterCheckOut = message
                (this as AuthorizeListener).onAuthorizeFailure(AuthorizeFailure.Failure(availablePrinterCheckOut))
                onWeldariaException(localNotInitialized)
            }
            // This counter step happens only on the notify path. On the first call it gives 81 +
            // 115 = 196, so intentCancelResult becomes 68.
            val printReceiver = cancelTransactionBroadcastReceiver + 115
            intentCancelResult = printReceiver % 128
            val requestPrint = printReceiver % 2
        }
    }
}
