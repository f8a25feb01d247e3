/*
 * Email verification failure type whose one shown case carries a nullable message, empty by
 * default.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class VerifyEmailFailure {
    data class GeneralFailure(val message: String? = "") : VerifyEmailFailure()
}
