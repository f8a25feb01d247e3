/*
 * Builds the entries of the top bar's overflow menu. Each entry hides the menu by clearing
 * showMenu and raises one dialog or viewer flag that the caller observes. The account entries are
 * chosen by reading savedUserUUID, so the menu recomposes when login state changes.
 */
package com.obvoria.kwicknfc

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.TopBarDropdownMenuContent(
    context: Context,
    showMenu: MutableState<Boolean>,
    showUpdateDialog: MutableState<Boolean>,
    showLogViewer: MutableState<Boolean>,
    showTipSuggestionsDialog: MutableState<Boolean>,
    savedUserUUID: MutableState<String?>,
    showManualPaymentDialog: MutableState<Boolean>,
    showBatchDialog: MutableState<Boolean>,
    showLogoutDialog: MutableState<Boolean>
) {
    // Clearing showMenu before raising the dialog flag keeps the dropdown from staying open behind
    // the dialog.
    DropdownMenuItem(text = { Text("Check for Updates") }, onClick = {
        showMenu.value = false
        showUpdateDialog.value = true
    })
    DropdownMenuItem(text = { Text("View Logs") }, onClick = {
        showMenu.value = false
        showLogViewer.value = true
    })
    DropdownMenuItem(text = { Text("Share Logs") }, onClick = {
        showMenu.value = false
        try {
            // Any exception from building or launching the share intent is shown as a long toast
            // instead of escaping the click handler.
            context.startActivity(EventLog.shareIntent(context))
        } catch (e: Exception) {
            Toast.makeText(context, "Could not share logs: ${e.message}", Toast.LENGTH_LONG).show()
        }
    })
    DropdownMenuItem(text = { Text("Tip Suggestions") }, onClick = {
        showMenu.value = false
        showTipSuggestionsDialog.value = true
    })
    // Account actions are only offered to a logged-in user
    if (savedUserUUID.value != null) {
        DropdownMenuItem(text = { Text("Manual Payment") }, onClick = {
            showMenu.value = false
            showManualPaymentDialog.value = true
        })
        DropdownMenuItem(text = { Text("Batch") }, onClick = {
            showMenu.value = false
            showBatchDialog.value = true
        })
        DropdownMenuItem(text = { Text("Logout") }, onClick = {
            showMenu.value = false
            showLogoutDialog.value = true
        })
    } else {
        // A disabled placeholder that tells a logged-out user why the account entries are absent;
        // being disabled, it cannot be clicked.
        DropdownMenuItem(text = { Text("Not logged in") }, onClick = {
            showMenu.value = false
        }, enabled = false)
    }
}
