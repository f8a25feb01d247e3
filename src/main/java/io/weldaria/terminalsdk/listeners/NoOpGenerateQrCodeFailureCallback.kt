package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure

// Default callback that ignores a QR code generation failure.
internal object NoOpGenerateQrCodeFailureCallback : (GenerateQrCodeFailure) -> Unit {
	/**
	 * The QR failure is swallowed here; nothing is logged or rethrown.
	 */
	override fun invoke(
		failure: GenerateQrCodeFailure
	) {
	}
}
