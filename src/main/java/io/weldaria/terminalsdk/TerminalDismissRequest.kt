package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Geçersiz tutar için artırımlı yetkilendirme hatası bildirir.
 */
internal class TerminalDismissRequest(
    private val listener: IncrementAuthorizationListener,
) : () -> Unit {
    override fun invoke() {
        val error = WeldariaException.local(
            "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        )
        // The typed failure goes out first, then the exception; the listener must also implement
        // WeldariaExceptionCallback, or the cast throws after the first callback.
        listener.onIncrementAuthorizationFailure(
            IncrementAuthorizationFailure.Failure(
                "Invalid payment amount. Must be between 1 and 999999999999 minor units."
            )
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(error)
    }
}
