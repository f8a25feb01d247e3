/*
 * Discards each CaptureAuthorizationFailure it receives; as an object, one stateless instance
 * serves every caller.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure

// No-op callback.
internal object CaptureAuthorizationFailureHandler :
    (CaptureAuthorizationFailure) -> Unit {

    override fun invoke(failure: CaptureAuthorizationFailure) {

    }
}
