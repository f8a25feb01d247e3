/*
 * Sealed failure type with one case, which carries a required message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetIntentsListFailure() {

    data class GeneralFailure(val message: String) : GetIntentsListFailure()

}
