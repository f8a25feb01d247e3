package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure states during JWT login authentication.
 */
sealed class JWTLoginFailure {

    /**
     * Represents a failure state during JWT login authentication.
     *
     * @property message Message describing the failure
     */
    data class LoginFailure(val message: String? = "") : JWTLoginFailure()
}
