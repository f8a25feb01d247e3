/*
 * Sealed failure type whose only case, FetchingFailure, takes an optional, nullable message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetTerminalsFailure {
    data class FetchingFailure(val message: String? = "" ): GetTerminalsFailure()
}
