/*
 * Sealed failure type whose only case's message defaults to null when omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetStatusEnquiryFailure {
    data class GeneralFailure(val message: String? = null): GetStatusEnquiryFailure()

}
