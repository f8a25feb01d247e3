package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

// Default callback that ignores a send-transaction failure.
internal object NoOpSendTransactionFailureCallback : (SendTransactionFailure) -> Unit {
	/**
	 * Empty on purpose; the failure is neither logged nor rethrown here.
	 */
	override fun invoke(
		failure: SendTransactionFailure
	) {
	}
}
