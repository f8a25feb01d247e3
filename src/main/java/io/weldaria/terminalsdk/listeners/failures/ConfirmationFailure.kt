/*
 * Sealed confirmation failure with one case, whose nullable message has a default when omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class ConfirmationFailure {
    data class GeneralFailure(val message: String? = "") : ConfirmationFailure()
}
