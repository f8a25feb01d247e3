/*
 * Ignores each CaptureAuthorizationWithTapFailure given to it, acting as a function value whose
 * call changes nothing.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationWithTapFailure

// No-op callback.
internal object CaptureAuthorizationWithTapFailureHandler :
    (CaptureAuthorizationWithTapFailure) -> Unit {

    override fun invoke(failure: CaptureAuthorizationWithTapFailure) {

    }
}
