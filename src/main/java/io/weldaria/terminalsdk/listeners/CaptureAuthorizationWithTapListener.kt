package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationWithTapFailure

/**
 * Reports a capture made with a card tap: CaptureResponse on success,
 * CaptureAuthorizationWithTapFailure otherwise.
 */
interface CaptureAuthorizationWithTapListener : WeldariaExceptionCallback {
    fun onCaptureAuthorizationWithTapCompleted(captureAuthorization: CaptureResponse)
    fun onCaptureAuthorizationWithTapFailure(captureAuthorizationFailure: CaptureAuthorizationWithTapFailure)
}
