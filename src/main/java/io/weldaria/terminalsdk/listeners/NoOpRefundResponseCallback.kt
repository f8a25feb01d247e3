package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.RefundResponse

// Default callback that ignores the refund response.
internal object NoOpRefundResponseCallback : (RefundResponse) -> Unit {
	/**
	 * Nothing happens here, so the refund result is simply dropped.
	 */
	override fun invoke(
		refund: RefundResponse
	) {
	}
}
