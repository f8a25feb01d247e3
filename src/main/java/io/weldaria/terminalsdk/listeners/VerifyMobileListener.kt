/*
 * Callbacks for mobile verification: success delivers the verified User, and failure delivers a
 * VerifyMobileFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.User
import io.weldaria.terminalsdk.listeners.failures.VerifyMobileFailure

interface VerifyMobileListener : WeldariaExceptionCallback {
    fun onVerifyMobileSuccess(user: User)
    fun onVerifyMobileFailure(verifyMobileFailure: VerifyMobileFailure)
}
