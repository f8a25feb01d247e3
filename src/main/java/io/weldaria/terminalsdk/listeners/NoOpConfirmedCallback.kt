package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.Confirmed

// Default callback that ignores the confirmation.
internal object NoOpConfirmedCallback : (Confirmed) -> Unit {
	/**
	 * Empty body; the confirmation is accepted and then simply dropped.
	 */
	override fun invoke(
		confirmed: Confirmed
	) {
	}
}
