/*
 * Renders the update dialog's confirm action from a shared status string and drives the download.
 * "available" offers Download, "ready" offers Install, "downloading" and "installing" show
 * nothing, and any other status, such as "error", shows Close. The state holders are shared with
 * the dialog, so writes here to status, progress, APK file and error recompose it. A download that
 * completes sets status to "ready" and starts installation at once through
 * updateDialogStartInstall, while a failure sets status to "error".
 */
package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Confirm button of the update dialog. Which button is shown depends on the current update
 * status; no button is shown while downloading or installing.
 */
internal class UpdateDialogConfirmButton(
    private val isBusy: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val statusState: MutableState<String>,
    private val releaseState: MutableState<Updater.Release?>,
    private val progressState: MutableState<Int>,
    private val apkFileState: MutableState<File?>,
    private val errorState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Reading statusState.value inside the composable makes it recompose whenever the status
        // changes.
        val status = statusState.value
        when (status) {
            "available" -> {
                Button(
                    onClick = { startDownload() },
                    enabled = !isBusy
                ) {
                    Text("Download")
                }
            }

            "downloading" -> {}
            "installing" -> {
            }

            "ready" -> {
                Button(
                    onClick = {
                        val apkReady = apkFileState.value
                        if (apkReady != null) {
                            // apkFileState is filled after a download completes; while it is null
                            // the click does nothing.
                            updateDialogStartInstall(
                                context,
                                scope,
                                statusState,
                                errorState,
                                apkReady
                            )
                        }
                    },
                    enabled = !isBusy
                ) {
                    Text("Install")
                }
            }

            else -> {
                Button(
                    onClick = onDismiss
                ) {
                    Text("Close")
                }
            }
        }
    }

    private fun startDownload() {
        // Without a release there is nothing to download, so the click is ignored and the status
        // stays unchanged.
        val downloadRelease = releaseState.value ?: return
        statusState.value = "downloading"
        // Progress is reset to -1 before the first percent callback arrives.
        progressState.value = -1
        EventLog.log(
            "UPDATE_DOWNLOAD",
            "v" + downloadRelease.versionName + " " + downloadRelease.url
        )
        scope.launch {
            try {
                // The download and check run on the IO dispatcher, and the callback writes each
                // percent into progressState.
                val apk = withContext(Dispatchers.IO) {
                    Updater.downloadAndVerify(context, downloadRelease) { percent ->
                        progressState.value = percent
                    }
                }
                apkFileState.value = apk
                statusState.value = "ready"
                EventLog.log(
                    "UPDATE_VERIFIED",
                    "v" + downloadRelease.versionName + " sha256 ok, signer ok"
                )
                // Installation starts right away, without waiting for the Install button shown in
                // the "ready" state.
                updateDialogStartInstall(context, scope, statusState, errorState, apk)
            } catch (e: Exception) {
                // Falls back to the exception's class name when it has no message, so the error
                // text is never null.
                errorState.value = e.message ?: e.javaClass.simpleName
                statusState.value = "error"
                EventLog.log("UPDATE_FAIL", EventLog.safe(e))
            }
        }
    }
}
