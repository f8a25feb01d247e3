package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure

/**
 * Reports a single intent lookup: IntentDetails on success, GetIntentFailure otherwise.
 */
interface GetIntentListener : WeldariaExceptionCallback {
    fun onGetIntentSuccess(intent: IntentDetails)
    fun onGetIntentFailure(error: GetIntentFailure)
    /** The intent was found but holds no transaction yet. */
    fun onGetIntentWithoutTransactions(intent: IntentDetails) {}
}
