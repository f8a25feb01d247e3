/*
 * Callbacks for sending a mobile OTP: success delivers an OtpResponse, and failure delivers an
 * OTPMobileFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.listeners.failures.OTPMobileFailure

interface SendOTPMobileListener : WeldariaExceptionCallback {
    fun onSendOTPMobileSuccess(otpResponse: OtpResponse)
    fun onSendOTPMobileFailure(otpMobileFailure: OTPMobileFailure)
}
