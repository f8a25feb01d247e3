/*
 * Reports a missing network connection to a verify-mobile listener, first through
 * onVerifyMobileFailure with a VerificationFailure, then through onWeldariaException with a local
 * WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VerifyMobileListener
import io.weldaria.terminalsdk.listeners.failures.VerifyMobileFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class VerifyMobileNoNetwork(
    private val listener: VerifyMobileListener,
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException if the listener lacks WeldariaExceptionCallback, before either
        // callback fires.
        val callback = listener as WeldariaExceptionCallback
        // Built before either callback fires, so both callbacks carry the same message text.
        val exception = WeldariaException.local("No network connection available")
        listener.onVerifyMobileFailure(VerifyMobileFailure.VerificationFailure("No network connection available"))
        callback.onWeldariaException(exception)
    }
}
