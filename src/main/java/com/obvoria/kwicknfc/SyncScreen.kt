package com.obvoria.kwicknfc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.weldaria.terminalsdk.TerminalSDK
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.LoginData

/**
 * Root screen of MainActivity. With no saved user it shows the login (email, then the emailed
 * one-time code); with a saved user, the main screen. The top bar menu opens the update, log,
 * tip-suggestion, manual payment, batch and logout dialogs. The transaction values come from
 * MainActivity, which mirrors gateService's callbacks; results of the screen's own actions
 * (manual payment, batch) and the answered tip and signature prompts are kept here.
 */
@Composable
fun SyncScreen(
    paymentAmount: String?,
    isProcessingTransaction: Boolean,
    processingTransactionType: String,
    transactionResult: String?,
    showTransactionResult: Boolean,
    showTipOverlay: Boolean,
    tipBaseCents: Long,
    showSignatureOverlay: Boolean,
    networkStatus: NetworkStatus? = null,
    nfcStatus: NFCManager.NFCStatus? = null
) {
    val context = LocalContext.current
    val weldaria = SDKManager.getSDK()

    val savedUserUUID = remember { mutableStateOf(UserSessionManager.getUserUUID(context)) }
    val showMenu = remember { mutableStateOf(false) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val showLogViewer = remember { mutableStateOf(false) }
    val showTipSuggestionsDialog = remember { mutableStateOf(false) }
    val showManualPaymentDialog = remember { mutableStateOf(false) }
    val showBatchDialog = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val tipPresetPercents = remember { mutableStateOf(AppSettingsManager.getTipPercents(context)) }

    // Result of a manual payment or batch started from this screen.
    val localResult = remember { mutableStateOf<String?>(null) }
    val showLocalResult = remember { mutableStateOf(false) }
    // The payment request amount is offered until it is used; a new amount offers it again.
    var paymentAmountUsed by remember(paymentAmount) { mutableStateOf(false) }
    // Dismissed processing state; a new value from MainActivity shows it again.
    var processingCleared by remember(isProcessingTransaction, processingTransactionType) { mutableStateOf(false) }
    // A prompt hides once answered; gateService's next request (MainActivity resets the flag at
    // every transaction start) shows it again.
    var tipAnswered by remember(showTipOverlay, tipBaseCents) { mutableStateOf(false) }
    var signatureAnswered by remember(showSignatureOverlay) { mutableStateOf(false) }

    // The logout dialog clears the saved session; reading it again when the dialog closes shows
    // the login.
    LaunchedEffect(showLogoutDialog.value) {
        if (!showLogoutDialog.value) savedUserUUID.value = UserSessionManager.getUserUUID(context)
    }

    Scaffold(
        topBar = {
            TopAppBarContent(
                showMenu, context, showUpdateDialog, showLogViewer, showTipSuggestionsDialog,
                savedUserUUID, showManualPaymentDialog, showBatchDialog, showLogoutDialog
            )()
        }
    ) { innerPadding ->
        if (savedUserUUID.value == null) {
            LoginContent(Modifier.padding(innerPadding), weldaria, nfcStatus, savedUserUUID)
        } else {
            MainScreenContent(
                weldaria,
                networkStatus,
                nfcStatus,
                if (paymentAmountUsed) null else paymentAmount,
                { paymentAmountUsed = true },
                isProcessingTransaction && !processingCleared,
                processingTransactionType,
                if (showLocalResult.value) localResult.value else transactionResult,
                showLocalResult.value || showTransactionResult,
                { result ->
                    localResult.value = result
                    showLocalResult.value = true
                },
                { show ->
                    showLocalResult.value = show
                    if (!show) localResult.value = null
                },
                { processingCleared = true },
                showTipOverlay && !tipAnswered,
                tipBaseCents,
                { tipCents ->
                    tipAnswered = true
                    gateService.submitTipResult(tipCents)
                },
                {
                    tipAnswered = true
                    gateService.submitTipResult(null)
                },
                showSignatureOverlay && !signatureAnswered,
                { signData ->
                    signatureAnswered = true
                    gateService.submitSignature(signData)
                },
                {
                    signatureAnswered = true
                    gateService.submitSignature(null)
                },
                showManualPaymentDialog,
                showBatchDialog,
                showLogoutDialog,
                tipPresetPercents
            )(innerPadding)
        }
    }

    if (showUpdateDialog.value) {
        UpdateDialog(onDismiss = { showUpdateDialog.value = false })
    }
    if (showLogViewer.value) {
        LogViewerDialog(onDismiss = { showLogViewer.value = false })
    }
    if (showTipSuggestionsDialog.value) {
        TipSuggestionsDialog(
            current = tipPresetPercents.value,
            onSave = { percents ->
                AppSettingsManager.saveTipPercents(context, percents)
                tipPresetPercents.value = percents
                EventLog.log("TIP_PRESETS", percents.joinToString(","))
                showTipSuggestionsDialog.value = false
            },
            onDismiss = { showTipSuggestionsDialog.value = false }
        )
    }
}

/**
 * Login with the WeldaRia account: the email gets a one-time code (SendOtpEmailCallback), and
 * the code is verified (VerifyEmailCallback), which saves the user, publishes its UUID to
 * savedUserUUID and connects the terminal.
 */
@Composable
private fun LoginContent(
    modifier: Modifier,
    weldaria: TerminalSDK?,
    nfcStatus: NFCManager.NFCStatus?,
    savedUserUUID: MutableState<String?>
) {
    val context = LocalContext.current
    val email = remember { mutableStateOf("") }
    val otpCode = remember { mutableStateOf("") }
    val showOtpInput = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSendingOtp = remember { mutableStateOf(false) }
    val isVerifyingOtp = remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Log in to WeldaRia", style = MaterialTheme.typography.headlineSmall)
        if (weldaria == null) {
            Text(
                "The payment SDK is not initialized. Check the messages shown at start and restart KwickNFC.",
                color = MaterialTheme.colorScheme.error
            )
        }
        if (nfcStatus != null && !nfcStatus.isAvailable) {
            Text(nfcStatus.statusMessage, color = MaterialTheme.colorScheme.error)
        }

        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it.trim() },
            label = { Text("Email") },
            singleLine = true,
            enabled = !showOtpInput.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )

        if (!showOtpInput.value) {
            Button(
                onClick = {
                    val sdk = weldaria ?: return@Button
                    val emailLogin = EmailLogin(email.value)
                    isSendingOtp.value = true
                    errorMessage.value = null
                    EventLog.log("LOGIN_OTP_SEND")
                    try {
                        sdk.sendOTPEmail(emailLogin, SendOtpEmailCallback(showOtpInput, errorMessage, isSendingOtp, emailLogin))
                    } catch (e: Exception) {
                        isSendingOtp.value = false
                        errorMessage.value = "Failed to send OTP. ${e.message}"
                    }
                },
                enabled = weldaria != null && !isSendingOtp.value && email.value.contains('@'),
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isSendingOtp.value) CircularProgressIndicator() else Text("Send Code")
            }
        } else {
            OutlinedTextField(
                value = otpCode.value,
                onValueChange = { v -> otpCode.value = v.filter { it.isDigit() } },
                label = { Text("Code from the email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = {
                    val sdk = weldaria ?: return@Button
                    isVerifyingOtp.value = true
                    errorMessage.value = null
                    EventLog.log("LOGIN_OTP_VERIFY")
                    try {
                        sdk.verifyEmail(
                            LoginData(null, email.value, otpCode.value),
                            VerifyEmailCallback(context, nfcStatus, isVerifyingOtp, showOtpInput, otpCode, errorMessage, savedUserUUID)
                        )
                    } catch (e: Exception) {
                        isVerifyingOtp.value = false
                        errorMessage.value = "OTP Verification Failed: ${e.message}"
                    }
                },
                enabled = weldaria != null && !isVerifyingOtp.value && otpCode.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isVerifyingOtp.value) CircularProgressIndicator() else Text("Verify")
            }
            TextButton(onClick = {
                showOtpInput.value = false
                otpCode.value = ""
                errorMessage.value = null
            }) { Text("Use another email") }
        }

        errorMessage.value?.let { message ->
            Text(
                message,
                color = if (message.startsWith("Verification Success")) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error
            )
        }
    }
}
