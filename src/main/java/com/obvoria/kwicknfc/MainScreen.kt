package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.TerminalSDK
import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Main screen of a logged-in user: network, NFC, terminal and user status, a payment request
 * handed over by gateService, the state and result of the running transaction, the manual
 * payment, batch and logout dialogs the menu opens, and the tip and signature prompts gateService
 * asks for during a purchase. Dialog flags and results are owned by SyncScreen; this screen
 * reports changes through the callbacks.
 */
@Composable
internal fun MainScreen(
    modifier: Modifier,
    weldaria: TerminalSDK?,
    networkStatus: NetworkStatus?,
    nfcStatus: NFCManager.NFCStatus?,
    pendingPaymentAmount: String?,
    onPaymentAmountUsed: () -> Unit,
    isProcessingTransaction: Boolean,
    processingTransactionType: String?,
    transactionResult: String?,
    showTransactionResult: Boolean,
    showManualPaymentDialog: Boolean,
    onShowManualPaymentDialog: (Boolean) -> Unit,
    showBatchDialog: Boolean,
    onShowBatchDialog: (Boolean) -> Unit,
    showLogoutDialog: Boolean,
    onShowLogoutDialog: (Boolean) -> Unit,
    onTransactionResult: (String) -> Unit,
    onShowTransactionResult: (Boolean) -> Unit,
    onClearProcessingState: () -> Unit,
    showTipOverlay: Boolean,
    tipBaseCents: Long,
    onTipConfirm: (Long) -> Unit,
    onTipCancel: () -> Unit,
    tipPresetPercents: List<Int>,
    showSignatureOverlay: Boolean,
    onSignatureDone: (String) -> Unit,
    onSignatureSkip: () -> Unit,
) {
    val context = LocalContext.current
    // Amount text of the manual payment dialog; a payment request from gateService fills it in.
    val transactionAmount = remember { mutableStateOf("") }

    Column(
        modifier = modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        StatusCard(context, weldaria, networkStatus, nfcStatus)

        if (pendingPaymentAmount != null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Payment request: $$pendingPaymentAmount", style = MaterialTheme.typography.titleMedium)
                    Button(
                        onClick = {
                            transactionAmount.value = pendingPaymentAmount
                            onPaymentAmountUsed()
                            onShowManualPaymentDialog(true)
                        },
                        enabled = nfcStatus?.isAvailable == true,
                        modifier = Modifier.padding(top = 8.dp)
                    ) { Text("Pay $$pendingPaymentAmount") }
                }
            }
        }

        if (isProcessingTransaction) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    Text(
                        "Processing ${processingTransactionType ?: ""}...",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(start = 16.dp).weight(1f)
                    )
                    TextButton(onClick = onClearProcessingState) { Text("Dismiss") }
                }
            }
        }

        if (showTransactionResult && transactionResult != null) {
            val failed = transactionResult.startsWith("FAILED", ignoreCase = true) ||
                transactionResult.contains("Failed", ignoreCase = true)
            // A result stays up for a few seconds; OK closes it at once.
            LaunchedEffect(transactionResult) {
                delay(RESULT_DISPLAY_MS)
                onShowTransactionResult(false)
            }
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (failed) MaterialTheme.colorScheme.errorContainer
                    else MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        transactionResult,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { onShowTransactionResult(false) }) { Text("OK") }
                }
            }
        }

        if (!isProcessingTransaction && !(showTransactionResult && transactionResult != null)) {
            Text(
                if (TerminalManager.getTerminal() != null) "Ready for payments from the POS."
                else "Waiting for the terminal...",
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    if (showManualPaymentDialog) {
        AlertDialog(
            onDismissRequest = { onShowManualPaymentDialog(false) },
            title = { Text("Manual Payment") },
            text = {
                OutlinedTextField(
                    value = transactionAmount.value,
                    onValueChange = { v -> transactionAmount.value = v.filter { it.isDigit() || it == '.' } },
                    label = { Text("Amount ($)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            },
            confirmButton = {
                ManualPaymentConfirmButton(
                    weldaria,
                    UserSessionManager.getUserUUID(context),
                    nfcStatus,
                    context,
                    onTransactionResult,
                    {
                        transactionAmount.value = ""
                        onShowManualPaymentDialog(false)
                    },
                    transactionAmount
                )()
            },
            dismissButton = {
                TextButton(onClick = { onShowManualPaymentDialog(false) }) { Text("Cancel") }
            }
        )
    }

    if (showBatchDialog) {
        AlertDialog(
            onDismissRequest = { onShowBatchDialog(false) },
            title = { Text("Batch") },
            text = { Text("Close the current batch and reconcile it with WeldaRia?") },
            confirmButton = {
                Button(onClick = {
                    onShowBatchDialog(false)
                    val terminal = TerminalManager.getTerminal()
                    if (terminal != null) {
                        runBatch(terminal, onTransactionResult)
                    } else {
                        onTransactionResult("FAILED: No terminal")
                    }
                }) { Text("Run Batch") }
            },
            dismissButton = {
                TextButton(onClick = { onShowBatchDialog(false) }) { Text("Cancel") }
            }
        )
    }

    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { onShowLogoutDialog(false) },
            title = { Text("Logout") },
            text = { Text("Log out of WeldaRia on this device? The terminal is disconnected and the POS cannot take card payments until you log in again.") },
            confirmButton = {
                Button(onClick = {
                    EventLog.log("LOGOUT")
                    UserSessionManager.clearSession(context)
                    TerminalManager.clear()
                    onShowLogoutDialog(false)
                }) { Text("Logout") }
            },
            dismissButton = {
                TextButton(onClick = { onShowLogoutDialog(false) }) { Text("Cancel") }
            }
        )
    }

    if (showTipOverlay) {
        TipOverlay(tipBaseCents, tipPresetPercents, onTipConfirm, onTipCancel)
    }

    if (showSignatureOverlay) {
        SignatureOverlay(onSignatureDone, onSignatureSkip)
    }
}

private const val RESULT_DISPLAY_MS = 4000L

@Composable
private fun StatusCard(
    context: Context,
    weldaria: TerminalSDK?,
    networkStatus: NetworkStatus?,
    nfcStatus: NFCManager.NFCStatus?
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            val network = when {
                networkStatus == null -> "checking..."
                !networkStatus.isConnected -> "No network"
                networkStatus.isWifi -> "Connected (WiFi)"
                networkStatus.isCellular -> "Connected (Mobile)"
                else -> "Connected"
            }
            Text("Network: $network")
            Text("NFC: ${nfcStatus?.statusMessage ?: "checking..."}")
            val terminalText = when {
                TerminalManager.terminalName != null ->
                    "${TerminalManager.terminalName}" + (TerminalManager.terminalTid?.let { " (TID $it)" } ?: "")
                TerminalManager.isConnecting -> "connecting..."
                TerminalManager.lastError != null -> "${TerminalManager.lastError}"
                weldaria == null -> "payment SDK not ready"
                else -> "not connected"
            }
            Text("Terminal: $terminalText")
            UserSessionManager.getUserEmail(context)?.let { Text("User: $it") }
        }
    }
}

/**
 * Batch from the menu: reconciles on the terminal and reports one "SUCCESS: ..." or "FAILED: ..."
 * line.
 */
private fun runBatch(terminal: Terminal, onTransactionResult: (String) -> Unit) {
    EventLog.log("BATCH_MANUAL", "start")
    try {
        terminal.reconcile(object : ReconcileListener {
            override fun onReconcileCompleted(reconciliationReceiptsResponse: ReconciliationReceiptsResponse) {
                EventLog.log("BATCH_MANUAL", "ok id=${reconciliationReceiptsResponse.reconciliationId}")
                onTransactionResult("SUCCESS: Batch completed")
            }

            override fun onReconcileFailure(reconcileFailure: ReconcileFailure) {
                EventLog.log("BATCH_FAIL", "manual " + EventLog.safe(reconcileFailure))
                onTransactionResult("FAILED: Batch - ${EventLog.safe(reconcileFailure)}")
            }
        })
    } catch (e: Exception) {
        EventLog.log("BATCH_FAIL", "manual " + EventLog.safe(e))
        onTransactionResult("FAILED: Batch - ${e.message}")
    }
}

/**
 * Tip prompt for a purchase of [baseCents]: one button per preset percentage (tip rounded to
 * cents), No Tip (0), and Cancel, which aborts the purchase.
 */
@Composable
private fun TipOverlay(
    baseCents: Long,
    presetPercents: List<Int>,
    onTipConfirm: (Long) -> Unit,
    onTipCancel: () -> Unit
) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
            ) {
                Text("Add a tip?", style = MaterialTheme.typography.headlineMedium)
                Text("Amount: $${formatCents(baseCents)}", style = MaterialTheme.typography.titleLarge)
                for (percent in presetPercents) {
                    val tip = PaxProtocol.computeTipCents(baseCents, percent)
                    Button(onClick = { onTipConfirm(tip) }, modifier = Modifier.fillMaxWidth()) {
                        Text("$percent%  ($${formatCents(tip)})", style = MaterialTheme.typography.titleMedium)
                    }
                }
                OutlinedButton(onClick = { onTipConfirm(0L) }, modifier = Modifier.fillMaxWidth()) {
                    Text("No Tip")
                }
                TextButton(onClick = onTipCancel) { Text("Cancel") }
            }
        }
    }
}

/**
 * Signature prompt: the customer signs with a finger; Done hands the strokes, encoded by
 * PaxProtocol.encodeSignature, to [onSignatureDone]; Skip gives no signature.
 */
@Composable
private fun SignatureOverlay(onSignatureDone: (String) -> Unit, onSignatureSkip: () -> Unit) {
    // Finished strokes plus the one being drawn, as whole-pixel points of the pad.
    val strokes = remember { mutableStateListOf<List<Pair<Int, Int>>>() }
    val current = remember { mutableStateListOf<Pair<Int, Int>>() }
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                Text("Please sign below", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Color.White)
                        .pointerInput(Unit) {
                            detectDragGestures(
                                onDragStart = { offset ->
                                    current.clear()
                                    current.add(offset.x.roundToInt() to offset.y.roundToInt())
                                },
                                onDrag = { change, _ ->
                                    val p = change.position
                                    current.add(p.x.roundToInt() to p.y.roundToInt())
                                },
                                onDragEnd = {
                                    if (current.isNotEmpty()) strokes.add(current.toList())
                                    current.clear()
                                },
                                onDragCancel = {
                                    if (current.isNotEmpty()) strokes.add(current.toList())
                                    current.clear()
                                }
                            )
                        }
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        for (stroke in strokes + listOf(current.toList())) {
                            if (stroke.isEmpty()) continue
                            val path = Path()
                            path.moveTo(stroke[0].first.toFloat(), stroke[0].second.toFloat())
                            for ((x, y) in stroke.drop(1)) path.lineTo(x.toFloat(), y.toFloat())
                            if (stroke.size == 1) {
                                drawCircle(Color.Black, radius = 3f, center = Offset(stroke[0].first.toFloat(), stroke[0].second.toFloat()))
                            } else {
                                drawPath(path, Color.Black, style = Stroke(width = 4f))
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    OutlinedButton(onClick = { strokes.clear(); current.clear() }) { Text("Clear") }
                    TextButton(onClick = onSignatureSkip) { Text("Skip") }
                    Spacer(Modifier.weight(1f))
                    Button(
                        onClick = { onSignatureDone(PaxProtocol.encodeSignature(strokes.toList())) },
                        enabled = strokes.isNotEmpty()
                    ) { Text("Done") }
                }
            }
        }
    }
}

private fun formatCents(cents: Long): String = String.format("%.2f", cents / 100.0)
