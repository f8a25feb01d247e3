/*
 * Sealed failure type, so a when over it needs only its single GeneralFailure branch, which
 * requires a non-null message.
 */
package io.weldaria.terminalsdk.listeners.failures

/*------------*
 | Failures   |
 *------------*/
sealed class GetRoutingProfileFailure {
    data class GeneralFailure(val message: String): GetRoutingProfileFailure()
}
