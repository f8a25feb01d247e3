package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * "Check for Updates" dialog. Status runs checking -> available / current / error, then
 * downloading -> ready -> installing -> ready (or error); UpdateDialogConfirmButton is its confirm
 * button.
 */
@Composable
internal fun UpdateDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val statusState = remember { mutableStateOf("checking") }
    val releaseState = remember { mutableStateOf<Updater.Release?>(null) }
    val progressState = remember { mutableStateOf(-1) }
    val apkFileState = remember { mutableStateOf<File?>(null) }
    val errorState = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        EventLog.log("UPDATE_CHECK", "v" + Updater.installedVersionName(context))
        try {
            val release = withContext(Dispatchers.IO) { Updater.fetchLatest() }
            releaseState.value = release
            statusState.value = if (Updater.isNewer(context, release)) "available" else "current"
        } catch (e: Exception) {
            errorState.value = e.message ?: e.javaClass.simpleName
            statusState.value = "error"
            EventLog.log("UPDATE_FAIL", "check " + EventLog.safe(e))
        }
    }

    val status = statusState.value
    val isBusy = status == "checking" || status == "downloading" || status == "installing"
    AlertDialog(
        onDismissRequest = { if (!isBusy) onDismiss() },
        title = { Text("Check for Updates") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                val installed = Updater.installedVersionName(context)
                val release = releaseState.value
                Text(
                    when (status) {
                        "checking" -> "Checking for updates..."
                        "available" -> "Version ${release?.versionName} is available (installed: $installed)."
                        "current" -> "KwickNFC is up to date (version $installed)."
                        "downloading" -> "Downloading version ${release?.versionName}..."
                        "ready" -> "Version ${release?.versionName} is downloaded and verified."
                        "installing" -> "Installing version ${release?.versionName}..."
                        else -> "Update failed: ${errorState.value}"
                    }
                )
                if (status == "downloading") {
                    val percent = progressState.value
                    if (percent >= 0) {
                        LinearProgressIndicator(
                            progress = { percent / 100f },
                            modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                        )
                    } else {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
                    }
                }
            }
        },
        confirmButton = {
            UpdateDialogConfirmButton(
                isBusy, scope, context, onDismiss,
                statusState, releaseState, progressState, apkFileState, errorState
            )()
        },
        dismissButton = {
            if (status == "available" || status == "ready") {
                TextButton(onClick = onDismiss) { Text("Later") }
            }
        }
    )
}

/**
 * Installs the verified APK: status "installing" while the session is written and committed,
 * then "ready" again (the system's confirm screen takes over, and Install can start it again), or
 * "error" with the message.
 */
internal fun updateDialogStartInstall(
    context: Context,
    scope: CoroutineScope,
    statusState: MutableState<String>,
    errorState: MutableState<String>,
    apk: File
) {
    statusState.value = "installing"
    scope.launch {
        try {
            installUpdate(context, apk)
            statusState.value = "ready"
        } catch (e: Exception) {
            errorState.value = e.message ?: e.javaClass.simpleName
            statusState.value = "error"
            EventLog.log("UPDATE_FAIL", "install " + EventLog.safe(e))
        }
    }
}
