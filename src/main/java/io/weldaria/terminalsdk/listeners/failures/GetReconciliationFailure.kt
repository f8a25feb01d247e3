/*
 * Sealed failure type whose single case carries an optional message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetReconciliationFailure() {

    /**
     * The message may be null, and it defaults to an empty string when omitted.
     */
    data class GeneralFailure(val message: String? = "") : GetReconciliationFailure()

}
