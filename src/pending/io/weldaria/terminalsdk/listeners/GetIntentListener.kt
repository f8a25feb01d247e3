package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure

/**
 * Reports a single intent lookup: IntentDetails on success, GetIntentFailure otherwise.
 */
interface GetIntentListener {
    fun onGetIntentSuccess(intent: IntentDetails)
    fun onGetIntentFailure(error: GetIntentFailure)
}
