/*
 * Accepts a TipTransactionFailure and ignores it, giving callers a function value with no effect.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure

// No-op callback.
internal object TipTransactionFailureHandler : (TipTransactionFailure) -> Unit {

    override fun invoke(failure: TipTransactionFailure) {

    }
}
