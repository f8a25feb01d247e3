/*
 * Reports a missing network connection to an OTP-mobile listener, first through
 * onSendOTPMobileFailure with an AuthenticationFailure, then through onWeldariaException with a
 * local WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendOTPMobileListener
import io.weldaria.terminalsdk.listeners.failures.OTPMobileFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class SendOtpMobileNoNetwork(
    private val listener: SendOTPMobileListener,
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException if the listener lacks WeldariaExceptionCallback, before either
        // callback fires.
        val callback = listener as WeldariaExceptionCallback
        // Built before either callback fires, so both callbacks carry the same message text.
        val exception = WeldariaException.local("No network connection available")
        listener.onSendOTPMobileFailure(OTPMobileFailure.AuthenticationFailure("No network connection available"))
        callback.onWeldariaException(exception)
    }
}
