/*
 * Sealed failure type; equal messages make two GeneralFailure values compare equal, as data
 * classes.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetWebsocketConnectionFailure {
    data class GeneralFailure(val message: String? = "" ): GetWebsocketConnectionFailure()
}
