/*
 * Callback contract for a DccInquire request, which reports either a completed response or a typed
 * failure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.DccInquireResponse
import io.weldaria.terminalsdk.listeners.failures.DccInquireFailure

/**
 * Implementers must also handle the members inherited from WeldariaExceptionCallback.
 */
interface DccInquireListener : WeldariaExceptionCallback {
    fun onDccInquireCompleted(dccInquireResponse: DccInquireResponse)
    fun onDccInquireFailure(dccInquireFailure: DccInquireFailure)
}
