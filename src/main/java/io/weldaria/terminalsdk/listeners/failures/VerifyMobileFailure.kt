/*
 * Mobile verification failure type; its one case holds a nullable message, empty unless given.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class VerifyMobileFailure {
    data class VerificationFailure(val message: String? = "") : VerifyMobileFailure()
}
