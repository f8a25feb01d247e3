/*
 * Callbacks for email verification: success delivers the verified User, and failure delivers a
 * VerifyEmailFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.User
import io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure

interface VerifyEmailListener : WeldariaExceptionCallback {
    fun onVerifyEmailSuccess(user: User)
    fun onVerifyEmailFailure(verifyEmailFailure: VerifyEmailFailure)
}
