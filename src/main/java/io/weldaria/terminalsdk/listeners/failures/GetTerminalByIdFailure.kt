/*
 * Sealed failure type; its one case defaults message to an empty string but still accepts null.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetTerminalByIdFailure {
    data class GeneralFailure(val message: String? = "" ): GetTerminalByIdFailure()
}
