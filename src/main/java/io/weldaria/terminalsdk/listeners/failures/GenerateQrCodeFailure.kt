package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure scenarios during the QR code generation process.
 */
sealed class GenerateQrCodeFailure {
    /**
     * Represents a general failure scenario during the QR code generation process.
     *
     * @property message A descriptive message explaining the specific failure reason.
     */
    data class GeneralFailure(val message: String? = "") : GenerateQrCodeFailure()
}
