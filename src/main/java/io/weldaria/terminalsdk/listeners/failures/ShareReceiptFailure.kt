/*
 * Sealed failure type whose only case wraps a non-null message string.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class ShareReceiptFailure {
    data class GeneralFailure(val message:String): ShareReceiptFailure()
}
