package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure

// Default callback that ignores an open-refund failure.
internal object NoOpOpenRefundFailureCallback : (OpenRefundFailure) -> Unit {
	/**
	 * The open-refund failure is discarded; nothing is logged or rethrown here.
	 */
	override fun invoke(
		failure: OpenRefundFailure
	) {
	}
}
