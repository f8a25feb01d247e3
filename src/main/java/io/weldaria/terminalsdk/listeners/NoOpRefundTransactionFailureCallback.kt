package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure

// Default callback that ignores a refund-transaction failure.
internal object NoOpRefundTransactionFailureCallback : (RefundTransactionFailure) -> Unit {
	/**
	 * Empty on purpose; the refund failure never reaches any handler.
	 */
	override fun invoke(
		failure: RefundTransactionFailure
	) {
	}
}
