/*
 * Callbacks for capturing an authorization: success delivers a CaptureResponse, and failure
 * delivers a CaptureAuthorizationFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure

interface CaptureAuthorizationListener : WeldariaExceptionCallback {
    fun onCaptureAuthorizationCompleted(captureAuthorization: CaptureResponse)
    fun onCaptureAuthorizationFailure(captureAuthorizationFailure: CaptureAuthorizationFailure)
}
