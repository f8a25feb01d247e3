package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure states during Email OTP authentication.
 */
sealed class OTPEmailFailure {

    /**
     * Represents a failure state during Email OTP authentication.
     *
     * @property message Message describing the failure
     */
    data class AuthenticationFailure(val message: String? = "") : OTPEmailFailure()
}
