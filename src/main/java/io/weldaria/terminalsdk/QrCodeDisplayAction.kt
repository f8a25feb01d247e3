/*
 * Wraps one QR payment display as a no-argument function: invoking it hands the generated code,
 * its amount and the terminal's display settings to the QR payment UI. UI events reach the
 * listener through TerminalQrCallbacks.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.reader_ui.QrPaymentUIDelegate
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener

/**
 * Shows the QR payment UI through [QrPaymentUIDelegate]. A missing dock
 * position or presentation mode on the terminal falls back to
 * [UiDockPosition.BOTTOM_CENTER] and [UiPresentationMode.SHEET].
 */
internal class QrCodeDisplayAction(
    private val terminal: Terminal,
    private val code: GeneratedQRCode,
    private val fallbackIntentId: String,
    private val fractionDigits: Int,
    private val enabled: Boolean,
    private val listener: QrPaymentUiListener,
) : () -> Unit {

    override fun invoke() {
        // Terminal settings are read when invoke runs, not at construction. The code's own intent
        // id wins, and fallbackIntentId is used only when it is null. The transaction type is
        // always PURCHASE.
        QrPaymentUIDelegate.showQrPayment(
            terminal.activity,
            code.qrCode,
            code.intentId ?: fallbackIntentId,
            code.amount,
            fractionDigits,
            terminal.networkParams.environment.toString(),
            terminal.networkParams.country.name,
            TransactionType.PURCHASE.name,
            enabled,
            terminal.uiDockPosition ?: UiDockPosition.BOTTOM_CENTER,
            terminal.uiPresentationMode ?: UiPresentationMode.SHEET,
            terminal.supportSecondDisplay,
            terminal.pinPosition,
            terminal.secondDisplayDockPosition,
            TerminalQrCallbacks(terminal, listener),
        )
    }
}
