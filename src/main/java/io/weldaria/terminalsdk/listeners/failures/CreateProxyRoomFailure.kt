/*
 * Sealed proxy-room creation failure with one case, whose nullable message may be omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CreateProxyRoomFailure {
    data class GeneralFailure(val message: String? = "") : CreateProxyRoomFailure()
}
