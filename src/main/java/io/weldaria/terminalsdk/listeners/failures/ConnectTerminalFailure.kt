/*
 * Sealed terminal-connection failure with one case, whose nullable message may be omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class ConnectTerminalFailure {
    data class Failure(val message: String? = "") : ConnectTerminalFailure()
}
