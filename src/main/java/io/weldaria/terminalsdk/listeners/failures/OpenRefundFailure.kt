/*
 * A sealed type whose only variant, GeneralFailure, carries a required message string.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class OpenRefundFailure {
    data class GeneralFailure(val message: String) : OpenRefundFailure()
}
