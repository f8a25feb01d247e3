/*
 * Swallows each IncrementAuthorizationFailure it is called with; the single shared instance keeps
 * no state.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure

// No-op callback.
internal object IncrementAuthorizationFailureHandler :
    (IncrementAuthorizationFailure) -> Unit {

    override fun invoke(failure: IncrementAuthorizationFailure) {
    }
}
