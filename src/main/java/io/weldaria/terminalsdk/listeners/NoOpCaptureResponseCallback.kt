package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.CaptureResponse

// Default callback that ignores the capture response.
internal object NoOpCaptureResponseCallback : (CaptureResponse) -> Unit {
	/**
	 * Intentionally empty; one shared stateless instance serves every caller using this default.
	 */
	override fun invoke(
		capture: CaptureResponse
	) {
	}
}
