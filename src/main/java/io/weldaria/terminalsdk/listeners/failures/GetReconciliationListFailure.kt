/*
 * Sealed failure type with one case, shaped like GetReconciliationFailure.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetReconciliationListFailure() {

    /**
     * The message is nullable and becomes "" when the caller passes no argument.
     */
    data class GeneralFailure(val message: String? = "") : GetReconciliationListFailure()

}
