/*
 * Callbacks for sending an email OTP: success delivers an OtpResponse, and failure delivers an
 * OTPEmailFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.listeners.failures.OTPEmailFailure

interface SendOTPEmailListener : WeldariaExceptionCallback {
    fun onSendOTPEmailSuccess(otpResponse: OtpResponse)
    fun onSendOTPEmailFailure(otpEmailFailure: OTPEmailFailure)
}
