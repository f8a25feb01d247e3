package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Adapts a (message, exception) failure for the listener. The listener must also implement
 * WeldariaExceptionCallback, or the cast throws ClassCastException.
 */
internal class AuthorizeFailureReporter(private val listener: AuthorizeListener) : (String, WeldariaException) -> Unit {
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var intentCancelResult = 1
    private var cancelTransactionBroadcastReceiver = 0
    }
    override fun invoke(message: String, exception: WeldariaException) {
        val base = 2 % 2
        // intentCancelResult stays odd (1, 3, 5, …), so step is always even. For example, 1 + 7 =
        // 8, and 8 + 123 = 131 is stored as 3.
        val step = intentCancelResult + 7
        cancelTransactionBroadcastReceiver = step % 128
        val parity = step % 2
        reportFailure(message, exception)
        if (parity != 0) {
            throw NullPointerException()
        }
    }
    fun reportFailure(message: String, exception: WeldariaException) {
        val obtainWritableReconcilDb = 2 % 2
        (listener as WeldariaExceptionCallback).run {
            (this as AuthorizeListener).onAuthorizeFailure(AuthorizeFailure.Failure(message))
            // This runs after onAuthorizeFailure, so the listener gets the typed failure before
            // the exception.
            onWeldariaException(exception)
        }
        val layoutTerminalComposeHost = cancelTransactionBroadcastReceiver + 123
        intentCancelResult = layoutTerminalComposeHost % 128
        val obj = layoutTerminalComposeHost % 2
    }
}
