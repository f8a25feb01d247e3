/*
 * Callbacks for incrementing an authorization: success delivers an IncrementResponse, and failure
 * delivers an IncrementAuthorizationFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure

interface IncrementAuthorizationListener : WeldariaExceptionCallback {
    fun onIncrementAuthorizationCompleted(incrementAuthorization: IncrementResponse)
    fun onIncrementAuthorizationFailure(incrementAuthorizationFailure: IncrementAuthorizationFailure)
}
