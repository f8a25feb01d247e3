/*
 * Ignores every CaptureResponse it is invoked with and returns Unit.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.CaptureResponse

// No-op callback.
internal object CaptureResponseHandler : (CaptureResponse) -> Unit {

    override fun invoke(response: CaptureResponse) {

    }
}
