/*
 * Wraps a GenerateQrCodeListener so that a successful QR code also triggers transaction
 * confirmation on the terminal, with timing stats attached. Failures and exceptions pass straight
 * through unchanged.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.listeners.GenerateQrCodeListener
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.PerformanceStats

internal class ConfirmingGenerateQrCodeListener(
    private val terminal: Terminal,
    private val transactionUUID: String,
    private val listener: GenerateQrCodeListener,
) : GenerateQrCodeListener {
    override fun onGenerateQrCodeSuccess(generateQrCodeSuccess: GeneratedQRCode) {
        // Set before getPerformanceStats is read below, so the snapshot includes this end time.
        PerformanceStats
            .transactionEndTime = System.currentTimeMillis()
        // The returned transactionId wins; the constructor's transactionUUID is used only when it
        // is null.
        terminal.confirmTransactionIfPossible(
            generateQrCodeSuccess.transactionId ?: transactionUUID,
            PerformanceStats.getPerformanceStats()
        )
        // Forwarded only after confirmTransactionIfPossible returns.
        listener.onGenerateQrCodeSuccess(generateQrCodeSuccess)
    }

    override fun onGenerateQrCodeFailure(generateQrCodeFailure: GenerateQrCodeFailure) {
        listener.onGenerateQrCodeFailure(generateQrCodeFailure)
    }

    override fun onWeldariaException(weldaRiaException: WeldariaException) {
        listener.onWeldariaException(weldaRiaException)
    }
}
