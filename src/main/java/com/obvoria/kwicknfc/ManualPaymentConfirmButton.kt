/*
 * Renders the manual payment button. A click parses the entered amount and checks the SDK, the
 * saved user and NFC availability. It then runs processManualPayment with the terminal from
 * TerminalManager, or reports a failure string through onTransactionResult.
 */
package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import io.weldaria.terminalsdk.TerminalSDK

internal class ManualPaymentConfirmButton(
    private val weldaria: TerminalSDK?,
    private val savedUserUUID: String?,
    private val nfcStatus: NFCManager.NFCStatus?,
    private val context: Context,
    private val onTransactionResult: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val transactionAmount: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Button(onClick = {
            val amount = transactionAmount.value.toFloatOrNull()
            if (amount != null && amount > 0 && weldaria != null && savedUserUUID != null && nfcStatus != null && nfcStatus.isAvailable) {
                val terminal = TerminalManager.getTerminal()
                if (terminal != null) {
                    processManualPayment(terminal, amount, context, onTransactionResult)
                    // onDismiss runs after processManualPayment returns and in every other branch
                    // too, so each click closes the dialog.
                    onDismiss()
                } else {
                    onTransactionResult("FAILED: No terminal")
                    onDismiss()
                }
            } else {
                // Also reached when weldaria, savedUserUUID or NFC availability is missing, not
                // only for a bad amount.
                onTransactionResult("FAILED: Invalid amount")
                onDismiss()
            }
        }, enabled = nfcStatus?.isAvailable ?: false) {
            Text("Process Payment")
        }
    }
}
