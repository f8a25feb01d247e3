/*
 * Callbacks for fetching the list of intents: success delivers an IntentsListResponse, and failure
 * delivers a GetIntentsListFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure

interface GetIntentsListListener : WeldariaExceptionCallback {
    fun onGetIntentsListSuccess(intentsList: IntentsListResponse)
    fun onGetIntentsListFailure(error: GetIntentsListFailure)
}
