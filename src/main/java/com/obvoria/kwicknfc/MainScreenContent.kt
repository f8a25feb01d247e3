/*
 * Renders MainScreen, padded by the scaffold's inner padding. Plain values and callbacks pass
 * straight through. The three dialog flags and the tip preset list arrive as MutableState, so this
 * class both reads them and gives MainScreen lambdas that write them back.
 */
package com.obvoria.kwicknfc

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import io.weldaria.terminalsdk.TerminalSDK

/**
 * Plain values such as isProcessingTransaction are fixed when an instance is built, so only a new
 * instance carries a changed one into MainScreen.
 */
internal class MainScreenContent(
    private val weldaria: TerminalSDK?,
    private val networkStatus: NetworkStatus?,
    private val nfcStatus: NFCManager.NFCStatus?,
    private val pendingPaymentAmount: String?,
    private val onPaymentAmountUsed: () -> Unit,
    private val isProcessingTransaction: Boolean,
    private val processingTransactionType: String?,
    private val transactionResult: String?,
    private val showTransactionResult: Boolean,
    private val onTransactionResult: (String) -> Unit,
    private val onShowTransactionResult: (Boolean) -> Unit,
    private val onClearProcessingState: () -> Unit,
    private val showTipOverlay: Boolean,
    private val tipBaseCents: Long,
    private val onTipConfirm: (Long) -> Unit,
    private val onTipCancel: () -> Unit,
    private val showSignatureOverlay: Boolean,
    private val onSignatureDone: (String) -> Unit,
    private val onSignatureSkip: () -> Unit,
    private val showManualPaymentDialog: MutableState<Boolean>,
    private val showBatchDialog: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>,
    private val tipPresetPercents: MutableState<List<Int>>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Arguments are positional and must match MainScreen's parameter order exactly. Reading
        // each .value during composition makes this call recompose when that state changes.
        MainScreen(Modifier.padding(innerPadding), weldaria, networkStatus, nfcStatus, pendingPaymentAmount, onPaymentAmountUsed, isProcessingTransaction, processingTransactionType, transactionResult, showTransactionResult, showManualPaymentDialog.value, {
            // Each setter writes straight into its MutableState, so a dialog opened or closed
            // inside MainScreen is seen by every other reader of that same state object.
            showManualPaymentDialog.value = it
        }, showBatchDialog.value, {
            showBatchDialog.value = it
        }, showLogoutDialog.value, {
            showLogoutDialog.value = it
        }, onTransactionResult, onShowTransactionResult, onClearProcessingState, showTipOverlay, tipBaseCents, onTipConfirm, onTipCancel, tipPresetPercents.value, showSignatureOverlay, onSignatureDone, onSignatureSkip)
    }
}
