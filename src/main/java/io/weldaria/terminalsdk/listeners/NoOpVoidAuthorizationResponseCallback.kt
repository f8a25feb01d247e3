package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.VoidAuthorizationResponse

// Default callback that ignores the void-authorization response.
internal object NoOpVoidAuthorizationResponseCallback : (VoidAuthorizationResponse) -> Unit {
	/**
	 * Does nothing; the void result is discarded as soon as it arrives.
	 */
	override fun invoke(
		response: VoidAuthorizationResponse
	) {
	}
}
