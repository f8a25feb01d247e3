/*
 * A sealed type with one GeneralFailure variant, so exhaustive when-checks need one branch.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class PendingTotalFailure {
    data class GeneralFailure(val message: String) : PendingTotalFailure()
}
