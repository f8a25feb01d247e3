/*
 * VoidUseCase calls onVoidCompleted with the response items, or onVoidFailure with a Failure
 * holding the joined message.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.VoidAuthorizationResponse
import io.weldaria.terminalsdk.listeners.failures.VoidFailure

interface VoidListener : WeldariaExceptionCallback {
    fun onVoidCompleted(voidResponse: VoidAuthorizationResponse)
    fun onVoidFailure(voidFailure: VoidFailure)
}
