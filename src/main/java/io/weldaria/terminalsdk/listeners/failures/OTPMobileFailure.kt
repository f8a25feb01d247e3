package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure states during Mobile OTP authentication.
 */
sealed class OTPMobileFailure {

    /**
     * Represents a failure state during Mobile OTP authentication.
     *
     * @property message Message describing the failure
     */
    data class AuthenticationFailure(val message: String? = "") : OTPMobileFailure()
}
