/*
 * Callbacks for sending a confirmation: success delivers a Confirmed result, and failure delivers
 * a ConfirmationFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.listeners.failures.ConfirmationFailure

interface SendConfirmationListener : WeldariaExceptionCallback {
    fun onSendConfirmationSuccess(confirmed : Confirmed)
    fun onSendConfirmationFailure(confirmationFailure: ConfirmationFailure)
}
