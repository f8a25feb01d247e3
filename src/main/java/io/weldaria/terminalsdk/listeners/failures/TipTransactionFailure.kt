/*
 * Single-case failure type; the message is nullable and has a default when omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class TipTransactionFailure {
    data class GeneralFailure(val message:String? = ""): TipTransactionFailure()
}
